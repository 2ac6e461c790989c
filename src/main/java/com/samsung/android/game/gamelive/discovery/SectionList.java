/*
 * Serializable wrapper around a list of discovery sections.
 */
package com.samsung.android.game.gamelive.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionList implements Serializable {
    private List<DiscoverySection2> sections = new ArrayList<>();

    public List<DiscoverySection2> getSections() {
        return sections;
    }

    public void setSections(List<DiscoverySection2> sections) {
        // Stores a copy of the given list; getSections returns the stored list itself, not a copy.
        this.sections = new ArrayList<>(sections);
    }
}
