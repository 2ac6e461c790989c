/*
 * Serializable ordered list of VideoSection: the setter stores a copy, while the getter returns
 * the live list itself.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionList implements Serializable {
    private ArrayList<VideoSection> sections = new ArrayList<>();

    public ArrayList<VideoSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<VideoSection> sections) {
        this.sections = new ArrayList<>(sections);
    }
}
