/*
 * Declares lookups over packages: resolving a class descriptor from a ClassId, listing the class
 * descriptors in a package, and testing whether a package contains a name.
 */
package app.descriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import java.util.Collection;

public interface PackageClassResolver {
    ClassDescriptor resolveClassId(ClassId classId);

    Collection<ClassDescriptor> getClassesInPackage(FqName packageFqName);

    /**
     * 检查给定包中是否包含该名称。
     */
    boolean containsName(FqName packageFqName, Name name);
}
