/*
 * Generic contract setting a section title from one type and returning another.
 */
package com.talravik.app.view.interfaces;

public interface SectionDividerInterface<SectionDataType, SectionStoredType> {

    void setSectionTitle(SectionDataType data);

    SectionStoredType getSectionTitle();

}
