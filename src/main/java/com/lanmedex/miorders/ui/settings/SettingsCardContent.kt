package com.lanmedex.miorders.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

// Card content holding the WooCommerce API credential fields and their save button.
@Composable
internal fun ColumnScope.SettingsCardContent(
    baseUrl: MutableState<String>,
    consumerKey: MutableState<String>,
    consumerSecret: MutableState<String>,
    viewModel: SettingsViewModel,
) {
    // Fields are spaced 12dp apart inside the card's 16dp padding, below the section title.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("WooCommerce API", style = MaterialTheme.typography.titleMedium)
        // The listener is remembered per state holder, so recompositions reuse one instance and a
        // new one is built only when the holder changes.
        OutlinedTextField(
            value = baseUrl.value,
            onValueChange = remember(baseUrl) { BaseUrlChange(baseUrl) },
            label = { Text("Base URL de WordPress") },
            placeholder = { Text("https://tudominio.example") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = consumerKey.value,
            onValueChange = remember(consumerKey) { ConsumerKeyChange(consumerKey) },
            label = { Text("Consumer Key (ck_...)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // Masking only changes what is drawn; consumerSecret still holds the plain text that gets
        // saved.
        OutlinedTextField(
            value = consumerSecret.value,
            onValueChange = remember(consumerSecret) { ConsumerSecretChange(consumerSecret) },
            label = { Text("Consumer Secret (cs_...)") },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        // The click handler gets the state holders themselves, not copies of their current text.
        Button(
            onClick =
                SaveSettingsClick(
                    viewModel,
                    baseUrl,
                    consumerKey,
                    consumerSecret,
                ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Guardar Credenciales") }
    }
}
