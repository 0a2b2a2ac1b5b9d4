/*
 * Stand-in for the DSView host's web card request object (com.valtarex.dsview.external.nmmapi.controller):
 * what one card request of a deck gives a plug-in controller (deck/card/form ids, the forms, the
 * controller and target entity maps, auxiliary data, validation errors, card transitions) and the
 * way back to the host (sendData). The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.function.Consumer;

public class ControllerData
{
    private final String m_deckId;
    private String m_cardId;
    private String m_formId;
    private final Map m_controllerEntityMap;
    private final Map m_targetEntityMap;
    private List m_targetResourceList = new ArrayList();
    private final Map m_auxDataMap = new HashMap();
    private final FormData m_cardForm = new FormData();
    private final Map<String, List<String>> m_errors = new LinkedHashMap<String, List<String>>();
    private List<String> m_cardSequence = new ArrayList<String>();
    private Consumer<Map> m_dataReceiver;

    public ControllerData(String deckId, String cardId, Map controllerEntityMap, Map targetEntityMap)
    {
        m_deckId = deckId;
        m_cardId = cardId;
        m_controllerEntityMap = controllerEntityMap;
        m_targetEntityMap = targetEntityMap;
    }

    public FormData getCardForm()
    {
        return m_cardForm;
    }

    /** The deck's form: the card form itself. */
    public FormData getDeckForm()
    {
        return m_cardForm;
    }

    public String getDeckId()
    {
        return m_deckId;
    }

    public String getCardId()
    {
        return m_cardId;
    }

    public void setCardId(String cardId)
    {
        m_cardId = cardId;
    }

    /** The form id; the deck id unless setFormId was called. */
    public String getFormId()
    {
        return m_formId != null ? m_formId : m_deckId;
    }

    public void setFormId(String formId)
    {
        m_formId = formId;
    }

    public Map getTargetEntityMap()
    {
        return m_targetEntityMap;
    }

    public Map getControllerEntityMap()
    {
        return m_controllerEntityMap;
    }

    public List getTargetResourceList()
    {
        return m_targetResourceList;
    }

    public void setTargetResourceList(List targetResourceList)
    {
        m_targetResourceList = targetResourceList;
    }

    public Map getAuxDataMap()
    {
        return m_auxDataMap;
    }

    public void addError(String property, String message)
    {
        List<String> messages = m_errors.get(property);
        if (messages == null)
        {
            messages = new ArrayList<String>();
            m_errors.put(property, messages);
        }
        messages.add(message);
    }

    /** Removes one occurrence of the message from the property's errors. */
    public void removeError(String property, String message)
    {
        List<String> messages = m_errors.get(property);
        if (messages == null)
            return;
        messages.remove(message);
        if (messages.isEmpty())
            m_errors.remove(property);
    }

    /** A new list holding the property's error messages (empty when it has none). */
    public List getErrors(String property)
    {
        List<String> messages = m_errors.get(property);
        if (messages == null)
            return new ArrayList<String>();
        return new ArrayList<String>(messages);
    }

    /** Number of error messages over all properties. */
    public int getErrorCount()
    {
        int count = 0;
        for (List<String> messages : m_errors.values())
            count += messages.size();
        return count;
    }

    /** Adds the error "required" to every required card-form property whose value is null or empty. */
    public void performDefaultCardValidation()
    {
        for (String property : m_cardForm.getRequiredProperties())
        {
            String value = m_cardForm.getPropertyValue(property);
            if (value == null || value.isEmpty())
                addError(property, "required");
        }
    }

    /** The deck's card ids in order; performDefaultCardTransition follows it. */
    public void setCardSequence(List<String> cardIds)
    {
        m_cardSequence = new ArrayList<String>(cardIds);
    }

    /** Moves to the card after the current one; stays on the last or an unknown card. */
    public void performDefaultCardTransition()
    {
        int index = m_cardSequence.indexOf(m_cardId);
        if (index >= 0 && index + 1 < m_cardSequence.size())
            m_cardId = m_cardSequence.get(index + 1);
    }

    /**
     * The stand-in web host shows a card (populateCard) before any button runs, so a button's
     * request is never the card's initial one.
     */
    public boolean isInitialRequest()
    {
        return false;
    }

    /** Hands the data to the host's receiver; does nothing when no receiver is set. */
    public void sendData(Map data)
    {
        if (m_dataReceiver != null)
            m_dataReceiver.accept(data);
    }

    public void setDataReceiver(Consumer<Map> dataReceiver)
    {
        m_dataReceiver = dataReceiver;
    }
}
