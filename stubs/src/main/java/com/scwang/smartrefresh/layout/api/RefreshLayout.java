/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout): the type the
 * refresh/load-more callbacks receive. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
