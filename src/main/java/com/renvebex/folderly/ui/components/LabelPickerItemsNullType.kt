/*
 * A content-type function that returns null for every category, including a null one.
 */
package com.renvebex.folderly.ui.components

import com.renvebex.folderly.backend.models.Category

object LabelPickerItemsNullType : Function1<Category?, Void?> {
    public override operator fun invoke(it: Category?): Void? = null
}
