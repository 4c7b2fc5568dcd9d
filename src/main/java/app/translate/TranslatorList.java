package app.translate;

import java.util.List;

import t8.k_2;

import app.types.Translator;

/**
 * Holds the list it was given as is, so later changes the caller makes to that list show through
 * here.
 */
public final class TranslatorList {
    private final List<Translator> translators;

    public TranslatorList(List<? extends Translator> translators) {
        // Rejects a null list, naming "translators" in the error.
        k_2.f(translators, "translators");
        this.translators = (List<Translator>) translators;
    }

    public final List<Translator> getTranslators() {
        return this.translators;
    }
}
