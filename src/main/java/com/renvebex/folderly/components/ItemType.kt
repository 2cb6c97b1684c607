/*
 * Names the three item kinds: to-dos, links and files.
 */
package com.renvebex.folderly.components

enum class ItemType { TODO, LINKS, FILES }
