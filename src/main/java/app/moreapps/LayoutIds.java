/*
 * Gives code in this package the layout resource ids from R under short names.
 */
package app.moreapps;

import in.talsara.gesturemanager.R;

/**
 * The layouts of the More apps screen, beside the view ids that ViewIds holds.
 */
public final class LayoutIds {
    public static final int content_more = R.layout.content_more;
    public static final int item_more_app = R.layout.item_more_app;
}
