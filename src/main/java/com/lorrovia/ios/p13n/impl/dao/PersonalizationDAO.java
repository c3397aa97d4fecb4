package com.lorrovia.ios.p13n.impl.dao;

import com.lorrovia.ios.p13n.PersonalizationData;

/**
 * Storage of form personalizations. A personalization is identified by its data area, type
 * (user, role or global), name (user or role; none for global) and token.
 */
public interface PersonalizationDAO
{
    /**
     * Returns the stored form of the given personalization. Never null: when nothing is stored
     * the result's data is empty.
     */
    public PersonalizationData readForm(PersonalizationData _p13nData);

    /**
     * Stores the data of the given personalization, replacing what was stored before.
     */
    public void writeForm(PersonalizationData _p13nData);

    /**
     * Deletes the stored forms of the given personalization; its token may list several tokens
     * separated by ";".
     */
    public void deleteForms(PersonalizationData _p13nData);

    /**
     * Copies the stored forms of the source, for each of its tokens (";" separated), to the
     * destination's data area, type and name.
     */
    public void copyForms(PersonalizationData _source, PersonalizationData _destination);
}
