/*
 * Store-screen pieces: a call that restores purchases and reports the result in a toast, a centred
 * column of feature lines, and a form for redeeming a code. The restore path reads a count from
 * FeatureViewModel.restorePurchases, and the redeem path hands the code to an outside activity.
 * Both end in a short toast when the store cannot be reached. FeatureItem is layout only and keeps
 * no state.
 */
package com.renvebex.folderly.screens.store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.FeatureViewModel
import unnamed.AppTypography

/**
 * "Restore Purchases": records every product the Play account owns. The prices come with the
 * store's connection.
 */
fun updatePlayProductInAppPrices(viewModel: FeatureViewModel, context: Context) {
    // The callback's count is the only result. A negative value is read as the store being
    // unreachable, and zero or more is the number of owned products, so -1 gives the unavailable
    // message and 3 gives "Purchases restored: 3".
    viewModel.restorePurchases { owned ->
        val message = if (owned < 0) "The store is not available right now" else "Purchases restored: $owned"
        // Play may answer on its own thread; the toast is shown from the main one.
        ContextCompat.getMainExecutor(context).execute { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }
}

/**
 * Each string becomes its own full-width line. The column is at least height tall and centres its
 * lines vertically, so a short list still fills the row. Installed features are drawn in grey and
 * the rest in black.
 */
@Composable
fun FeatureItem(
    featureText: List<String>,
    isInstalled: Boolean,
    height: Dp,
    fontSize: Int,
    textAlign: TextAlign
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = height),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        featureText.forEach { text ->
            Text(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                color = if (isInstalled) Colors.textGray else Color.Black,
                textAlign = textAlign,
                style = AppTypography.b1.copy(fontSize = fontSize.sp)
            )
        }
    }
}

/**
 * The code is not checked here: it is handed to the Play Store's own redeem page.
 */
@Composable
fun RedeemCodeContent(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Kept across recompositions. Every edit is trimmed, so spaces at either end never reach the
    // code, and the button stays disabled while the field is blank.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = "Redeem a Code", style = AppTypography.h1)
        MyTextField(
            value = code,
            onValueChange = { code = it.trim() },
            placeholder = "Enter your code"
        )
        FolderlyButtons(
            text = "Redeem",
            enabled = code.isNotBlank(),
            onClick = {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem?code=" + Uri.encode(code)))
                try {
                    // Uri.encode escapes the code before it joins the query string. With no app to
                    // take the link, startActivity throws ActivityNotFoundException, which shows a
                    // toast instead of crashing. The dialog is dismissed either way.
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "The store is not available right now", Toast.LENGTH_SHORT).show()
                }
                onDismiss()
            },
            version = ButtonVersion.F1
        )
    }
}
