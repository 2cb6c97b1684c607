package com.renvebex.folderly.premium.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * The editable sub-to-do rows of a to-do form. Typing edits the row in the list; Enter asks for a
 * blank row after it (onSubTodoAdd), the arrows swap it with its neighbour (onMove), X removes it.
 * Without the sub-to-do feature only the upgrade prompt is shown.
 */
@Composable
fun SubTodoList(
    subTodos: SnapshotStateList<SubTodo>,
    onSubTodoAdd: ((Int, SubTodo) -> Unit)? = null,
    onMove: ((Int, Int) -> Unit)? = null,
    onRemove: (SubTodo) -> Unit,
    isSubTodoEnabled: Boolean,
    onUpgradeClick: () -> Unit
) {
    if (!isSubTodoEnabled) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
                .clickable(onClick = onUpgradeClick)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "Break your to-do into steps", style = AppTypography.b1, modifier = Modifier.weight(1f))
            Plus()
        }
        return
    }

    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        subTodos.forEachIndexed { index, subTodo ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicTextField(
                    value = subTodo.description,
                    onValueChange = { subTodos[index] = subTodo.copy(description = it) },
                    singleLine = true,
                    textStyle = AppTypography.h1.copy(color = Colors.textBlack),
                    keyboardOptions = KeyboardOptions(imeAction = if (onSubTodoAdd != null) ImeAction.Next else ImeAction.Done),
                    keyboardActions = KeyboardActions(onNext = {
                        onSubTodoAdd?.invoke(index + 1, SubTodo(todoId = subTodo.todoId, description = ""))
                    }),
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        Box {
                            if (subTodo.description.isEmpty()) {
                                Text(text = "Subto-do", color = Colors.textGray, style = AppTypography.h1)
                            }
                            inner()
                        }
                    }
                )
                if (onMove != null) {
                    if (index > 0) {
                        Icon(Icons.Filled.KeyboardArrowUp, "Move up", Modifier.size(20.dp).clickable { onMove(index, index - 1) })
                    }
                    if (index < subTodos.lastIndex) {
                        Icon(Icons.Filled.KeyboardArrowDown, "Move down", Modifier.size(20.dp).clickable { onMove(index, index + 1) })
                    }
                }
                Icon(Icons.Filled.Close, "Remove", Modifier.size(18.dp).clickable { onRemove(subTodo) })
            }
        }
    }
}
