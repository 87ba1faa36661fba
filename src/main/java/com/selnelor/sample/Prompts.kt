package com.selnelor.sample

/**
 * The spoken prompts of one language. Those with %s are format strings: newMessage, confirm and
 * the got* prompts take one value, newMessageInGroup takes the sender, then the group.
 */
data class Prompts(
    val newMessage: String,
    val newMessageInGroup: String,
    val gotPhoto: String,
    val gotVideo: String,
    val gotVoice: String,
    val gotFile: String,
    val askReply: String,
    val listenNow: String,
    val confirm: String,
    val sentOk: String,
    val sentFail: String,
    val didNotHear: String,
    val openedChat: String,
    val noLastChat: String,
    val missingVoice: String,
    val ready: String,
)
