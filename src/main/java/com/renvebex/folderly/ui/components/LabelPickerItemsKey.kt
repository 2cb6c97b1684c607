/*
 * Turns a per-category key function into one keyed by list index, using items.
 */
package com.renvebex.folderly.ui.components

import com.renvebex.folderly.backend.models.Category

class LabelPickerItemsKey(
    private val key: Function1<Category?, Any>,
    private val items: List<Category?>,
) : Function1<Int, Any> {
    public override operator fun invoke(it: Int): Any = key.invoke(items.get(it))
}
