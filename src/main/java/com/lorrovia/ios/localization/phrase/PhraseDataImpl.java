package com.lorrovia.ios.localization.phrase;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.util.LoggingHelper;

import java.util.HashMap;
import java.util.Map;

/**  
 * Implementation of a PhraseData
 * <p>
 * The following conditions must be met:
 * <ul>
 *   <li>ActualSize, ShortSize, LongSize and ColmHeight must not be negative.
 * </ul>
 * <p>
 *
 * @see     PhraseData 
 * @see     PhraseService
 *
 */
 

public class PhraseDataImpl 
    implements
        PhraseData
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseDataImpl.java,v 1.1.2.2 2007/04/04 17:51:14 builduser Exp $";

    /**
     * Sizes are nullable Integers, where null means not given. Zero is accepted, and only negative
     * values are rejected by the setters.
     */
    private String m_phrase;
    private Integer m_actualSize;
    private Integer m_shortSize;
    private Integer m_longSize;
    private Integer m_colmHeight;


    public PhraseDataImpl()
    {
    }

    /**
     * Copies the values of another PhraseData.
     */
    public PhraseDataImpl(PhraseData _phraseData)
    {
        // This copies through the setters, so a negative size in the source throws
        // IllegalValueException and the later fields stay unset. A null source throws
        // NullPointerException at this first call.
        setPhrase(_phraseData.getPhrase());
        setActualSize(_phraseData.getActualSize());
        setShortSize(_phraseData.getShortSize());
        setLongSize(_phraseData.getLongSize());
        setColmHeight(_phraseData.getColmHeight());
        
    } // end copying constructor


    /**
     * @see PhraseData#getPhrase
     */
    public String getPhrase()
    {
        return (m_phrase);
    }

    /**
     * @see PhraseData#getActualSize
     */

    public Integer getActualSize()
    {
        return (m_actualSize);
    }


    /**
     * @see PhraseData#getShortSize
     */

    public Integer getShortSize()
    {
        return (m_shortSize);
    }

    /**
     * @see PhraseData#getLongSize
     */

    public Integer getLongSize()
    {
        return (m_longSize);
    }


    /**
     * @see PhraseData#getColmHeight
     */

    public Integer getColmHeight()
    {
        return (m_colmHeight);
    }

    /**
     * The phrase has no check, so null and empty text are stored as given.
     */
    public void setPhrase(String _phrase)
    {
        m_phrase = _phrase;
    }

    /**
     * Null clears the field. A negative value throws before the assignment, so the previous value
     * is kept: setting 5 and then -1 leaves 5.
     */
    public void setActualSize(Integer _actualSize)
    {
        if (_actualSize != null)
        {
            if (_actualSize.intValue() < 0)
            {
                //
                //  Note that actualSize cannot be negative.
                //
                String actualSizeStr = (_actualSize != null)  ?
                                       _actualSize.toString() :
                                       "";

                throw new IllegalValueException("actualSize",
                                                actualSizeStr,
                                                ("PhraseDataImpl:setActualSize(): "
                                                 + "actualSize can't be negative."));
            } // end if ( _actualSize is negative )

            m_actualSize = _actualSize;
        }    
        else
        {
            m_actualSize = null;
        }
    } // end setActualSize

    /**
     * Same rule as setActualSize: null clears, zero is accepted, and a negative throws and keeps
     * the old value.
     */
    public void setLongSize(Integer _longSize)
    {

        if (_longSize != null)
        {
            if (_longSize.intValue() < 0)
            {
                //
                //  Note that longSize cannot be negative.
                //
                String longSizeStr = (_longSize != null)  ?
                                      _longSize.toString() :
                                      "";

                throw new IllegalValueException("longSize",
                                                longSizeStr,
                                                ("PhraseDataImpl:setLongSize(): "
                                                 + "longSize can't be negative."));
            } // end if ( _longSize is negative )

            m_longSize = _longSize;
        }    
        else
        {
            m_longSize = null;
        }
    } // end setLongSize


    /**
     * Same rule as setActualSize: null clears, zero is accepted, and a negative throws and keeps
     * the old value.
     */
    public void setShortSize(Integer _shortSize)
    {
        if (_shortSize != null)
        {
            if (_shortSize.intValue() < 0)
            {
                //
                //  Note that shortSize cannot be negative.
                //
                String shortSizeStr = (_shortSize != null)  ?
                                       _shortSize.toString() : 
                                       "";

                throw new IllegalValueException("shortSize",
                                                shortSizeStr,
                                                ("PhraseDataImpl:setShortSize(): "
                                                 + "shortSize can't be negative."));
            } // end if ( _shortSize is negative )

            m_shortSize = _shortSize;
        }
        else
        {
            m_shortSize = null;
        }
    } // end setShortSize

    /**
     * Same rule as setActualSize: null clears, zero is accepted, and a negative throws and keeps
     * the old value.
     */
    public void setColmHeight(Integer _colmHeight)
    {
        if (_colmHeight != null)
        {
            if (_colmHeight.intValue() < 0)
            {
                //
                //  Note that colmHeight cannot be negative.
                //
                String colmHeightStr = (_colmHeight != null)  ?
                                       _colmHeight.toString() :
                                       "";

                throw new IllegalValueException("colmHeight",
                                                colmHeightStr,
                                                ("PhraseDataImpl:setColmHeight(): "
                                                 + "colmHeight can't be negative."));
            } // end if ( _colmHeight is negative )

            m_colmHeight = _colmHeight;
        }
        else
        {
            m_colmHeight = null;
        }
    } // end setColmHeight


    /**
     * Returns a fresh instance filled from the attributes. An IllegalValueException from a
     * negative size passes up to the caller.
     */
    public static PhraseData createPhraseDTO(AttributeReader _attributes
    )
    {
        PhraseDataImpl phrase = new PhraseDataImpl();

        createPhraseDTO(phrase, _attributes);

        return (phrase);
    } // end createPhraseDTO

    /**
     * Fills an existing instance field by field in this order. A negative size stops the fill,
     * leaving the earlier fields updated and the later ones as they were.
     */
    public static void createPhraseDTO(PhraseDataImpl _phrase,
                                       AttributeReader _attributes
    )
    {

        _phrase.setPhrase(  _attributes.getString (
                            StdLocalizationParm.Phrase.id));
 
        _phrase.setActualSize(  _attributes.getInteger (
                              StdLocalizationParm.ActualSize.id));

        _phrase.setShortSize(_attributes.getInteger (
                             StdLocalizationParm.ShortSize.id));

        _phrase.setLongSize(_attributes.getInteger (
                            StdLocalizationParm.LongSize.id));

        _phrase.setColmHeight(_attributes.getInteger (
                               StdLocalizationParm.ColmHeight.id));


    } // end createPhraseDTO


    /**
     *
     * @see com.lorrovia.ios.localization.phrase.PhraseData#equals
     */
     public boolean equals(PhraseData _aPhraseData)
     {
         //
         // The phrases are compared without regard to case.
         //

         if (m_phrase != null)
         {
             // This overloads Object.equals(Object) rather than overriding it, so collections and
             // callers of equals(Object) still compare identity. A null argument throws
             // NullPointerException. Both phrases are compared ignoring case, so "Save" here
             // matches "SAVE" and "Save".
             if (! (m_phrase.equalsIgnoreCase(_aPhraseData.getPhrase())))
             {
                 return (false);
             } // end if
         } // end if
         else
         {
             if (_aPhraseData.getPhrase() != null)
             {
                 return (false);
             } // end if
         } // end else

         // Sizes compare by value, and null matches only null. The checks stop and return false at
         // the first difference.
         if (m_actualSize != null)
         {
             if (! (m_actualSize.equals(_aPhraseData.getActualSize())))
             {
                 return (false);
             } // end if
         } // end if
         else
         {
             if (_aPhraseData.getActualSize() != null)
             {
                 return (false);
             } // end if
         } // end else


         if (m_longSize != null)
         {
             if (! (m_longSize.equals(_aPhraseData.getLongSize())))
             {
                 return (false);
             } // end if
         } // end if
         else
         {
             if (_aPhraseData.getLongSize() != null)
             {
                 return (false);
             } // end if
         } // end else


         if (m_shortSize != null)
         {
             if (! (m_shortSize.equals(_aPhraseData.getShortSize())))
             {
                 return (false);
             } // end if
         } // end if
         else
         {
             if (_aPhraseData.getShortSize() != null)
             {
                 return (false);
             } // end if
         } // end else
         

         if (m_colmHeight != null)
         {
             if (! (m_colmHeight.equals(_aPhraseData.getColmHeight())))
             {
                 return (false);
             } // end if
         } // end if
         else
         {
             if (_aPhraseData.getColmHeight() != null)
             {
                 return (false);
             } // end if
         } // end else

         return (true);

     } // end equals
     
 
    
    public String toString()
    {
        Map<String, String> members =
                new HashMap<String, String>();

        // The phrase goes in unchanged and may be null. Sizes are turned into text only when they
        // are set.
        members.put(StdLocalizationParm.Phrase.id,
                    m_phrase);

        members.put(StdLocalizationParm.ActualSize.id,
                    (m_actualSize != null ? m_actualSize.toString() : null));

        members.put(StdLocalizationParm.ShortSize.id,
                    (m_shortSize  != null ? m_shortSize.toString()  : null));

        members.put(StdLocalizationParm.LongSize.id,
                    (m_longSize   != null ? m_longSize.toString()   : null));

        members.put(StdLocalizationParm.ColmHeight.id,
                    (m_colmHeight != null ? m_colmHeight.toString() : null));

        return (LoggingHelper.formatParameterMap(members));
    } // end toString

} // end PhraseDataImpl
