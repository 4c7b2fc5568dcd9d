/*
 * Starts a suspending block with a receiver. It creates the coroutine without interception and
 * then wraps it with the interceptor from the completion's context. It resumes the block once with
 * Unit so it starts running, and the block's final result is delivered to completion.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CoroutineStartKt {

    /**
     * 创建一个协程并立即恢复执行
     */
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // A successful Result is its value itself, here Unit.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
