/*
 * Turns a per-category content-type function into one keyed by list index, using items.
 */
package com.renvebex.folderly.ui.components

import com.renvebex.folderly.backend.models.Category

class LabelPickerItemsContentType(
    private val contentType: Function1<Category?, Any?>,
    private val items: List<Category?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(it: Int): Any? = contentType.invoke(items.get(it))
}
