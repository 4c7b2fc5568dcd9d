package app.descriptor;

import ha.b_2;
import ha.c_2;
import ha.f_2;

import i9.e_2;

import java.util.Collection;

/**
 * Finds a class descriptor by class id, and lists or probes the classes of a package.
 */
public interface PackageClassResolver {
    e_2 resolveClassId(b_2 classId);

    Collection<e_2> getClassesInPackage(c_2 packageFqName);

    /**
     * 检查给定包中是否包含该名称。
     */
    boolean containsName(c_2 packageFqName, f_2 name);
}
