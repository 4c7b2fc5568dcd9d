package builtins;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;

import java.util.Set;

public final class BuiltInUtilsKt {
    /**
     * True only when DescriptorUtils.x accepts the descriptor and the set check CollectionsKt.G passes for the
     * descriptor's class id, or null when there is no id. Otherwise false.
     */
    public static final boolean isBuiltInDescriptor(BuiltInsNames names, ClassDescriptor classDescriptor) {
        Intrinsics.checkNotNullParameter(names, "<this>");
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
        if (DescriptorUtils.isCompanionObject(classDescriptor)) {
            Set<ClassId> builtInFqNames = names.getBuiltInFqNames();
            ClassId classId = DescriptorUtilsKt.getClassId(classDescriptor);
            if (CollectionsKt.contains(builtInFqNames, classId != null ? classId.getOuterClassId() : null)) {
                return true;
            }
        }
        return false;
    }
}
