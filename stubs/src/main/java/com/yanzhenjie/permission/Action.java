/* Stand-in for AndPermission (com.yanzhenjie.permission): the result action. */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
