/*
 * Holds the fixed set of languages the app can speak in and looks one up by its id. Each Lang
 * pairs an id with a display name, a voice Locale, a welcome line and a Prompts set whose strings
 * are format templates with %s slots for the caller to fill. The list is built once, when the
 * object is first used; the English prompts come from a private helper that is called while the
 * list is built. byId is the only lookup. It returns the first entry whose id matches, and for a
 * null or unknown id it returns ALL[0], which is English.
 */
package com.selnelor.sample

import java.util.Locale

/**
 * The languages the app can read messages in.
 *
 * Each one has an id, the name people see, the locale of the voice, a spoken welcome line,
 * and the prompts read out in that language.
 */
object Languages {

    /**
     * Order matters here. byId falls back to index 0, so the English entry must stay first, and an
     * empty list would make that fallback throw. Ids should stay unique, because firstOrNull
     * returns only the first match. The "patwa" id is not a locale tag; its voice locale is en-JM.
     * Every language keeps the same %s order, so callers can format any entry with the same
     * arguments. newMessageInGroup takes the sender and then the group, so ("Sam", "Family") gives
     * "Message from Sam, in the group Family: ". confirm and the got* prompts take one value each,
     * and the other prompts take none.
     */
    val ALL: List<Lang> = listOf(
        Lang(
            id = "en",
            name = "English",
            locale = Locale.US,
            spokenWelcome = "Hello. I will read your messages out loud.",
            prompts = enPrompts()
        ),
        Lang(
            id = "es",
            name = "Español",
            locale = Locale("es"),
            spokenWelcome = "Hola. Voy a leer tus mensajes en voz alta.",
            prompts = Prompts(
                newMessage = "Mensaje de %s: ",
                newMessageInGroup = "Mensaje de %s, en el grupo %s: ",
                gotPhoto = "%s envió una foto.",
                gotVideo = "%s envió un video.",
                gotVoice = "%s envió un mensaje de voz.",
                gotFile = "%s envió una imagen o un archivo.",
                askReply = "¿Quieres responder? Toca el botón grande del micrófono y habla.",
                listenNow = "Habla ahora. Te estoy escuchando.",
                confirm = "Dijiste: %s. ¿Lo envío? Toca SÍ para enviar, o NO para hablar otra vez.",
                sentOk = "Enviado.",
                sentFail = "Lo siento, no pude enviarlo.",
                didNotHear = "No te escuché. Toca el micrófono e inténtalo otra vez.",
                openedChat = "Abrí el chat por ti. Toca el micrófono dentro de la aplicación para dictar tu respuesta.",
                noLastChat = "Todavía no hay ningún mensaje para responder.",
                missingVoice = "Este teléfono no tiene esa voz. Leeré con la voz en inglés.",
                ready = "Todo listo. Leeré tus mensajes en voz alta."
            )
        ),
        Lang(
            id = "patwa",
            name = "Patwa — Jamaican voice",
            locale = Locale("en", "JM"),
            spokenWelcome = "Wah gwaan. Mi a go read yu message dem out loud fi yu.",
            prompts = Prompts(
                newMessage = "Message from %s: ",
                newMessageInGroup = "Message from %s, inna di group %s: ",
                gotPhoto = "%s sen a photo.",
                gotVideo = "%s sen a video.",
                gotVoice = "%s sen a voice message.",
                gotFile = "%s sen a picture or file.",
                askReply = "Yu waah reply? Tap di big microphone button an talk.",
                listenNow = "Talk now. Mi a listen.",
                confirm = "Yu seh: %s. Mek mi sen it? Tap YES fi sen it, or NO fi talk again.",
                sentOk = "Sen it.",
                sentFail = "Sorry, mi couldn't sen dat.",
                didNotHear = "Mi neva hear yu. Tap di microphone an try again.",
                openedChat = "Mi open di chat fi yu. Tap di microphone inna di app fi talk yu reply.",
                noLastChat = "No message no deh here fi reply to yet.",
                missingVoice = "Dis phone no have dat voice. Mi a go read wid di English voice.",
                ready = "All set. Mi a go read yu message dem out loud."
            )
        ),
        Lang(
            id = "fr",
            name = "Français",
            locale = Locale.FRENCH,
            spokenWelcome = "Bonjour. Je vais lire vos messages à voix haute.",
            prompts = Prompts(
                newMessage = "Message de %s : ",
                newMessageInGroup = "Message de %s, dans le groupe %s : ",
                gotPhoto = "%s a envoyé une photo.",
                gotVideo = "%s a envoyé une vidéo.",
                gotVoice = "%s a envoyé un message vocal.",
                gotFile = "%s a envoyé une image ou un fichier.",
                askReply = "Vous voulez répondre ? Touchez le gros bouton micro et parlez.",
                listenNow = "Parlez maintenant. Je vous écoute.",
                confirm = "Vous avez dit : %s. Je l'envoie ? Touchez OUI pour envoyer, ou NON pour parler à nouveau.",
                sentOk = "Envoyé.",
                sentFail = "Désolé, je n'ai pas pu l'envoyer.",
                didNotHear = "Je ne vous ai pas entendu. Touchez le micro et réessayez.",
                openedChat = "J'ai ouvert la discussion pour vous. Touchez le micro dans l'application pour dicter votre réponse.",
                noLastChat = "Il n'y a pas encore de message auquel répondre.",
                missingVoice = "Ce téléphone n'a pas cette voix. Je lirai avec la voix anglaise.",
                ready = "C'est prêt. Je lirai vos messages à voix haute."
            )
        ),
        Lang(
            id = "de",
            name = "Deutsch",
            locale = Locale.GERMAN,
            spokenWelcome = "Hallo. Ich lese Ihre Nachrichten laut vor.",
            prompts = Prompts(
                newMessage = "Nachricht von %s: ",
                newMessageInGroup = "Nachricht von %s, in der Gruppe %s: ",
                gotPhoto = "%s hat ein Foto geschickt.",
                gotVideo = "%s hat ein Video geschickt.",
                gotVoice = "%s hat eine Sprachnachricht geschickt.",
                gotFile = "%s hat ein Bild oder eine Datei geschickt.",
                askReply = "Möchten Sie antworten? Tippen Sie auf die große Mikrofon-Taste und sprechen Sie.",
                listenNow = "Sprechen Sie jetzt. Ich höre zu.",
                confirm = "Sie sagten: %s. Soll ich es senden? Tippen Sie auf JA zum Senden oder NEIN zum Nochmal-Sprechen.",
                sentOk = "Gesendet.",
                sentFail = "Es tut mir leid, ich konnte es nicht senden.",
                didNotHear = "Ich habe Sie nicht gehört. Tippen Sie auf das Mikrofon und versuchen Sie es noch einmal.",
                openedChat = "Ich habe den Chat für Sie geöffnet. Tippen Sie im Chat auf das Mikrofon, um Ihre Antwort zu sprechen.",
                noLastChat = "Es gibt noch keine Nachricht zum Antworten.",
                missingVoice = "Dieses Telefon hat diese Stimme nicht. Ich lese mit der englischen Stimme.",
                ready = "Alles bereit. Ich lese Ihre Nachrichten laut vor."
            )
        ),
        Lang(
            id = "zh",
            name = "中文",
            locale = Locale.SIMPLIFIED_CHINESE,
            spokenWelcome = "你好。我会把你的消息读出来。",
            prompts = Prompts(
                newMessage = "%s 发来的消息：",
                newMessageInGroup = "%s 在群组 %s 里发来的消息：",
                gotPhoto = "%s 发了一张照片。",
                gotVideo = "%s 发了一个视频。",
                gotVoice = "%s 发了一条语音消息。",
                gotFile = "%s 发了一张图片或文件。",
                askReply = "想回复吗？点大大的麦克风按钮，然后说话。",
                listenNow = "请说话。我在听。",
                confirm = "你说的是：%s。要发送吗？点“是”发送，点“否”重新说。",
                sentOk = "已发送。",
                sentFail = "对不起，没能发送。",
                didNotHear = "我没有听清。点麦克风再试一次。",
                openedChat = "我已经为你打开了对话。点应用里的麦克风说出你的回复。",
                noLastChat = "还没有可以回复的消息。",
                missingVoice = "这部手机没有那个语音。我会用英语语音来读。",
                ready = "设置好了。我会把你的消息读出来。"
            )
        ),
        Lang(
            id = "hi",
            name = "हिन्दी",
            locale = Locale("hi"),
            spokenWelcome = "नमस्ते। मैं आपके संदेश बोलकर सुनाऊँगा।",
            prompts = Prompts(
                newMessage = "%s का संदेश: ",
                newMessageInGroup = "%s का संदेश, समूह %s में: ",
                gotPhoto = "%s ने एक फ़ोटो भेजा।",
                gotVideo = "%s ने एक वीडियो भेजा।",
                gotVoice = "%s ने एक आवाज़ संदेश भेजा।",
                gotFile = "%s ने एक तस्वीर या फ़ाइल भेजी।",
                askReply = "जवाब देना चाहते हैं? बड़े माइक बटन को दबाएँ और बोलें।",
                listenNow = "अब बोलिए। मैं सुन रहा हूँ।",
                confirm = "आपने कहा: %s। क्या मैं इसे भेज दूँ? भेजने के लिए हाँ दबाएँ, फिर से बोलने के लिए नहीं दबाएँ।",
                sentOk = "भेज दिया।",
                sentFail = "माफ़ कीजिए, मैं इसे भेज नहीं सका।",
                didNotHear = "मैंने आपको नहीं सुना। माइक दबाकर फिर कोशिश करें।",
                openedChat = "मैंने आपके लिए चैट खोल दी है। जवाब बोलने के लिए ऐप में माइक दबाएँ।",
                noLastChat = "अभी जवाब देने के लिए कोई संदेश नहीं है।",
                missingVoice = "इस फ़ोन में वह आवाज़ नहीं है। मैं अंग्रेज़ी आवाज़ से पढ़ूँगा।",
                ready = "सब तैयार है। मैं आपके संदेश बोलकर सुनाऊँगा।"
            )
        ),
        Lang(
            id = "ko",
            name = "한국어",
            locale = Locale.KOREAN,
            spokenWelcome = "안녕하세요. 메시지를 소리 내어 읽어 드릴게요.",
            prompts = Prompts(
                newMessage = "%s님의 메시지: ",
                newMessageInGroup = "%s님이 %s 그룹에서 보낸 메시지: ",
                gotPhoto = "%s님이 사진을 보냈습니다.",
                gotVideo = "%s님이 동영상을 보냈습니다.",
                gotVoice = "%s님이 음성 메시지를 보냈습니다.",
                gotFile = "%s님이 사진이나 파일을 보냈습니다.",
                askReply = "답장하시겠어요? 큰 마이크 버튼을 누르고 말씀하세요.",
                listenNow = "지금 말씀하세요. 듣고 있습니다.",
                confirm = "이렇게 말씀하셨습니다: %s. 보낼까요? 보내려면 예를, 다시 말하려면 아니요를 누르세요.",
                sentOk = "보냈습니다.",
                sentFail = "죄송합니다. 보내지 못했습니다.",
                didNotHear = "듣지 못했습니다. 마이크를 누르고 다시 시도하세요.",
                openedChat = "대화를 열어 드렸습니다. 앱 안의 마이크를 눌러 답장을 말씀하세요.",
                noLastChat = "아직 답장할 메시지가 없습니다.",
                missingVoice = "이 전화에는 그 음성이 없습니다. 영어 음성으로 읽겠습니다.",
                ready = "모두 준비됐습니다. 메시지를 소리 내어 읽어 드릴게요."
            )
        ),
        Lang(
            id = "ja",
            name = "日本語",
            locale = Locale.JAPANESE,
            spokenWelcome = "こんにちは。メッセージを読み上げます。",
            prompts = Prompts(
                newMessage = "%sさんからのメッセージ：",
                newMessageInGroup = "%sさんがグループ%sで送ったメッセージ：",
                gotPhoto = "%sさんが写真を送りました。",
                gotVideo = "%sさんが動画を送りました。",
                gotVoice = "%sさんが音声メッセージを送りました。",
                gotFile = "%sさんが画像やファイルを送りました。",
                askReply = "返信しますか？大きなマイクボタンを押して話してください。",
                listenNow = "どうぞ話してください。聞いています。",
                confirm = "こう言いました：%s。送信しますか？送信するには「はい」、もう一度話すには「いいえ」を押してください。",
                sentOk = "送信しました。",
                sentFail = "すみません、送信できませんでした。",
                didNotHear = "聞き取れませんでした。マイクを押してもう一度どうぞ。",
                openedChat = "チャットを開きました。アプリの中のマイクを押して返信を話してください。",
                noLastChat = "まだ返信できるメッセージがありません。",
                missingVoice = "この電話にはその音声がありません。英語の音声で読みます。",
                ready = "準備ができました。メッセージを読み上げます。"
            )
        )
    )

    /* The English prompts. */
    private fun enPrompts() = Prompts(
        newMessage = "Message from %s: ",
        newMessageInGroup = "Message from %s, in the group %s: ",
        gotPhoto = "%s sent a photo.",
        gotVideo = "%s sent a video.",
        gotVoice = "%s sent a voice message.",
        gotFile = "%s sent a picture or file.",
        askReply = "Want to reply? Tap the big microphone button and talk.",
        listenNow = "Talk now. I am listening.",
        confirm = "You said: %s. Should I send it? Tap YES to send, or NO to talk again.",
        sentOk = "Sent.",
        sentFail = "Sorry, I could not send that.",
        didNotHear = "I did not hear you. Tap the microphone and try again.",
        openedChat = "I opened the chat for you. Tap the microphone inside the app to speak your reply.",
        noLastChat = "There is no message to reply to yet.",
        missingVoice = "This phone does not have that voice. I will read with the English voice instead.",
        ready = "All set. I will read your messages out loud."
    )

    /** Find the language with the given id, or fall back to the first one (English). */
    fun byId(id: String?): Lang = ALL.firstOrNull { it.id == id } ?: ALL[0]
}
