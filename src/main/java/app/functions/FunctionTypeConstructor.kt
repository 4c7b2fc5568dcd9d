package app.functions

import app.descriptors.AlbumLog
import app.scopes.FunctionsMemberScope
import app.group.Future

class FunctionTypeConstructor(storageManager: Future, containingClass: FunctionClassDescriptor) :
    FunctionsMemberScope(storageManager, containingClass) {

    private val functionClass: FunctionClassDescriptor get() = containingClass as FunctionClassDescriptor

    /**
     * Plain and suspend function kinds each get one member from ViewMode.FACTORY, with the flag
     * marking suspend; other kinds get none.
     */
    override fun computeFunctions(): List<AlbumLog> = when (functionClass.functionKind) {
        FunctionKind.Function -> listOf(ViewMode.FACTORY.create(containingClass as FunctionClassDescriptor, false))
        FunctionKind.SuspendFunction -> listOf(ViewMode.FACTORY.create(containingClass as FunctionClassDescriptor, true))
        else -> emptyList()
    }
}
