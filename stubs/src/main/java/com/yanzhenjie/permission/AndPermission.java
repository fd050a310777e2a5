/* Stand-in for AndPermission (com.yanzhenjie.permission): checks runtime permissions with ContextCompat and requests the missing ones through the host activity's ActivityResultRegistry. */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AndPermission {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();
    private Action<List<String>> granted;

    private AndPermission(Fragment fragment) { this.fragment = fragment; }

    public static AndPermission with(Fragment fragment) { return new AndPermission(fragment); }

    public AndPermission runtime() { return this; }

    public AndPermission permission(String[]... groups) {
        for (String[] g : groups) permissions.addAll(Arrays.asList(g));
        return this;
    }

    public AndPermission onGranted(Action<List<String>> action) { granted = action; return this; }

    /** Calls onGranted when all are (or get) granted; on denial nothing is called. */
    public void start() {
        final FragmentActivity activity = fragment.requireActivity();
        List<String> missing = missing(activity);
        if (missing.isEmpty()) { deliver(activity); return; }
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("AndPermission#" + SEQ.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    deliver(activity);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    private List<String> missing(Context c) {
        List<String> m = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(c, p) != PackageManager.PERMISSION_GRANTED) m.add(p);
        return m;
    }

    private void deliver(Context c) {
        if (granted != null && missing(c).isEmpty()) granted.onAction(new ArrayList<>(permissions));
    }
}
