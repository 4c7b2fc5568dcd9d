package app.functions

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionTypeKind
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class FunctionTypeConstructor(storageManager: StorageManager, containingClass: FunctionClassDescriptor) :
    GivenFunctionsMemberScope(storageManager, containingClass) {

    private val functionClass: FunctionClassDescriptor get() = containingClass as FunctionClassDescriptor

    /**
     * Plain and suspend function kinds each get one member from FunctionInvokeDescriptor.Factory,
     * with the flag marking suspend; other kinds get none. The cast makes Factory read as the
     * static field of that name, not as the nested class.
     */
    override fun computeDeclaredFunctions(): List<FunctionDescriptor> = when (functionClass.functionTypeKind) {
        FunctionTypeKind.Function.INSTANCE -> listOf((FunctionInvokeDescriptor.Factory as FunctionInvokeDescriptor.Factory).create(containingClass as FunctionClassDescriptor, false))
        FunctionTypeKind.SuspendFunction.INSTANCE -> listOf((FunctionInvokeDescriptor.Factory as FunctionInvokeDescriptor.Factory).create(containingClass as FunctionClassDescriptor, true))
        else -> emptyList()
    }
}
