// Stand-in for Material Dialogs' DialogAction (com.afollestad.material-dialogs 0.9.x), not the real library.
package com.afollestad.materialdialogs;

/**
 * The dialog button a SingleButtonCallback was called for.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
