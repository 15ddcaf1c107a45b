/*
 * Lets a page intercept tab actions; returning true skips the holder's default reload handling.
 */
package ui.holder;

import tabs.TabPage;

public interface ActionHandler {
     default boolean onAction(TabPage page, String subject, String extend) {
          return false;
     }
}
