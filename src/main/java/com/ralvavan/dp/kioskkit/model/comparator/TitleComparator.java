package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Title;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts titles by name, as the user reads them (case and accents aside); titles with no name last.
 */
public class TitleComparator implements Comparator<Title> {

    public static final int NAME_SORT = 1;

    private final Collator _collator = Collator.getInstance();

    public TitleComparator() {
        // PRIMARY strength ignores case and accents, so "Élan" and "elan" compare equal. The
        // collator follows the default locale.
        _collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compare(Title first, Title second) {
        if (first.getName() == null || second.getName() == null) {
            // A null name sorts after any name, and two null names are equal.
            return first.getName() == null ? (second.getName() == null ? 0 : 1) : -1;
        }
        return _collator.compare(first.getName(), second.getName());
    }
}
