/*
 * Holds a non-null list of type attribute translators and hands it back unchanged.
 */
package app.translate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.TypeAttributeTranslator;

import java.util.List;

public final class TranslatorList {
    private final List<TypeAttributeTranslator> translators;

    public TranslatorList(List<? extends TypeAttributeTranslator> translators) {
        Intrinsics.checkNotNullParameter(translators, "translators");
        // checkNotNullParameter throws when translators is null; the list reference itself is
        // stored, not a copy.
        this.translators = (List<TypeAttributeTranslator>) translators;
    }

    public final List<TypeAttributeTranslator> getTranslators() {
        return this.translators;
    }
}
