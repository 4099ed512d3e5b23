// Stand-in for an unnamed library that the application initialises with its context; its
// callers show only this singleton accessor and that call, so it just keeps the context.
package com.e.a;

import android.content.Context;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private Context context;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context;
    }
}
