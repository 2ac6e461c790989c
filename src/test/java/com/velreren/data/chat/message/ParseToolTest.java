/*
 * Feeds ParseTool.json2MessageMap one JSON array that holds a message of each kind the parser
 * sorts by its numeric t field. It checks that every message lands in the list for its MessageType
 * with its fields read. A second test covers empty and null input.
 */
package com.velreren.data.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseToolTest {

    @Test
    public void eachMessageKindLandsUnderItsOwnType() {
        // The parser accepts single-quoted keys and strings; of the ten messages, the two with t
        // 51 share the chat list, which leaves nine keys.
        String json = "["
                + "{'id':1,'t':51,'nk':'ann','ic':'http://icon/ann','ct':'hello','r':7},"
                + "{'id':2,'t':51,'nk':'bob','ct':'hi'},"
                + "{'id':3,'t':1,'ex':{'ge':'rocket','co':3,'gr':2}},"
                + "{'id':4,'t':2,'ex':{'notifyType':1,'nickname':'cat'}},"
                + "{'id':5,'t':2,'ex':{'notifyType':2,'nickname':'cat'}},"
                + "{'id':6,'t':2,'ct':'room notice','ex':{'notifyType':0}},"
                + "{'id':7,'t':3,'nk':'dan'},"
                + "{'id':8,'t':4,'ex':{'uid':9}},"
                + "{'id':9,'t':11,'ct':'120'},"
                + "{'id':10,'t':-1,'ct':'custom'}"
                + "]";
        Map<Integer, List<MessageInfo>> map = ParseTool.json2MessageMap(json);

        // Lists keep input order, so ann's message comes before bob's.
        List<MessageInfo> chat = map.get(MessageType.TYPE_CHAT);
        assertEquals(2, chat.size());
        assertEquals("hello", chat.get(0).getContent());
        assertEquals("ann", chat.get(0).getNickName());
        assertEquals("http://icon/ann", chat.get(0).getIconUrl());
        assertEquals("bob", chat.get(1).getNickName());

        assertEquals("rocket", map.get(MessageType.TYPE_GIFT).get(0).getExtraInfo().getGiftName());
        assertEquals(3, map.get(MessageType.TYPE_GIFT).get(0).getExtraInfo().getCombo());
        // system notices with notify type 1 and 2 become admin changes, type included
        MessageInfo added = map.get(MessageType.TYPE_ADMIN_ADD).get(0);
        assertEquals(4, added.getId());
        assertEquals(MessageType.TYPE_ADMIN_ADD, added.getType());
        assertEquals(5, map.get(MessageType.TYPE_ADMIN_REMOVE).get(0).getId());
        // The notice with notifyType 0 is the only one left in the system list, and it carries its
        // ct text.
        assertEquals(1, map.get(MessageType.TYPE_SYSTEM).size());
        assertEquals("room notice", map.get(MessageType.TYPE_SYSTEM).get(0).getContent());
        assertEquals("dan", map.get(MessageType.TYPE_ENTRANCE).get(0).getNickName());
        assertEquals(9, map.get(MessageType.TYPE_BAN).get(0).getExtraInfo().getUserId());
        assertEquals("120", map.get(MessageType.TYPE_VISITOR_COUNT).get(0).getContent());
        assertEquals(10, map.get(MessageType.TYPE_CUSTOM).get(0).getId());
        assertEquals(9, map.size());
    }

    @Test
    public void emptyContentGivesNoMessages() {
        // Both inputs give an empty map rather than null.
        assertTrue(ParseTool.json2MessageMap("").isEmpty());
        assertTrue(ParseTool.json2MessageMap(null).isEmpty());
    }
}
