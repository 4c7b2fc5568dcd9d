package app.coroutine;

import g8.x_2;

import s8.p_2;

import t8.k_2;

public final class CoroutineStartKt {

    /**
     * 创建一个协程并立即恢复执行
     */
    public static final <R, T> void startCoroutine(p_2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        // Only block and completion are checked, so receiver may be null.
        k_2.f(block, "<this>");
        k_2.f(completion, "completion");
        Continuation continuation = l8.b_2.b(l8.b_2.a(block, receiver, completion));
        g8.p_2.a_2 companion = g8.p_2.g;
        continuation.resumeWith(g8.p_2.a(x_2.a));
    }
}
