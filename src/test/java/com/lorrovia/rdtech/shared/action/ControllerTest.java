/*
 * Checks two failure paths of the action controller. An unknown action id over HTTP yields an
 * error document that names it. ConfigurationImpl rejects both a null actions stream and XML cut
 * off mid-element.
 */
package com.lorrovia.rdtech.shared.action;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.shared.action.config.ConfigurationImpl;
import com.lorrovia.rdtech.shared.action.exception.ConfigurationException;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ControllerTest {

    @Test
    public void unknownActionGetsErrorDocument() throws Exception {
        // The body is expected to hold an ERROR element that repeats the unknown action name.
        TestWebApp.Response r = TestWebApp.get().get("/action/NOSUCHACTION", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(r.body, r.body.contains("<ERROR") && r.body.contains("NOSUCHACTION"));
    }

    @Test
    public void missingOrCutShortActionsFileFailsTheConfiguration() {
        assertThrows(ConfigurationException.class, () -> new ConfigurationImpl(null));
        // The XML stops inside the first ACTION tag, so it cannot be parsed to the end.
        assertThrows(ConfigurationException.class,
            () -> new ConfigurationImpl(new ByteArrayInputStream("<ACTIONS><ACTION actionId=\"USAGE\"".getBytes("UTF-8"))));
    }
}
