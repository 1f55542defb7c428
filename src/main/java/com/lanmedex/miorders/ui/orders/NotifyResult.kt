package com.lanmedex.miorders.ui.orders

/**
 * Resultado de uma tentativa de notificação: sucesso e mensagem.
 */
data class NotifyResult(val success: Boolean, val message: String)
