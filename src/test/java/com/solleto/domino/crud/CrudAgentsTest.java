package com.solleto.domino.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solleto.domino.example.ContactHost;
import com.solleto.domino.example.ContactSecurity;
import com.solleto.domino.example.Contacts;
import com.solleto.domino.example.CreateContactAgent;
import com.solleto.domino.example.DeleteContactAgent;
import com.solleto.domino.example.ListContactsAgent;
import com.solleto.domino.security.SecurityInterface;
import com.solleto.domino.util.ParameterException;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs the example agents through NotesMain on the stand-in, as the example's host does.
 */
public class CrudAgentsTest {

  private ContactHost host = new ContactHost();

  /**
   * Parses the body, the last line of an agent's response.
   */
  private static JSONObject responseBody(String response) {
    String[] lines = response.split("\n");
    return new JSONObject(lines[lines.length - 1]);
  }

  private JSONObject send(String line) throws NotesException {
    return responseBody(host.handle(line));
  }

  private JSONArray listAll() throws NotesException {
    return send("ann GET list f=json").getJSONArray("documents");
  }

  private Document find(String name) throws NotesException {
    return host.getDatabase().getView(Contacts.VIEW_NAME).getDocumentByKey(name, true);
  }

  /**
   * Refuses the user "guest" and any document named "Secret".
   */
  private static SecurityInterface strictSecurity(Session session) {
    return new ContactSecurity(session) {
      @Override
      public boolean allowAction() {
        return super.allowAction() && !getUserID().equals("guest");
      }

      @Override
      public boolean allowAccess(Document doc) {
        try {
          return super.allowAccess(doc) && !doc.getItemValueString("name").equals("Secret");
        }
        catch (NotesException ex) {
          return false;
        }
      }
    };
  }

  private JSONObject runStrictCreate(String user, String body) throws NotesException {
    CreateAgentBase agent = new CreateContactAgent() {
      @Override
      protected SecurityInterface getSecurity() {
        return strictSecurity(session);
      }
    };
    return responseBody(host.run(agent, host.createContext("POST", "f=json", body), user));
  }

  @Test
  public void createSavesContact() throws NotesException {
    assertEquals("", send("ann POST create f=json name=Ann%20Lee&year=1990").getString("errorMessage"));
    Document doc = find("ann lee");
    assertEquals("Contact", doc.getItemValueString("Form"));
    assertEquals("Ann Lee", doc.getItemValueString("name"));
    assertEquals(1990.0, doc.getItemValue("year").get(0));
  }

  @Test
  public void listsAllInJsonAndOneByKeyInXml() throws NotesException {
    send("ann POST create f=json name=Bob&year=1985");
    send("ann POST create f=json name=Ann&year=1990");
    JSONArray all = listAll();
    assertEquals(2, all.length());
    assertEquals("Ann", all.getJSONObject(0).getString("name"));
    assertEquals(1985, all.getJSONObject(1).getInt("year"));

    String xml = host.handle("ann GET list f=xml&name=Bob");
    assertTrue(xml.startsWith("content-type:application/xml\n"));
    assertTrue(xml.contains("<documents><document><name>Bob</name><year>1985</year></document></documents>"));
  }

  @Test
  public void deleteRemovesMatchedDocument() throws NotesException {
    send("ann POST create f=json name=Ann&year=1990");
    send("ann POST create f=json name=Bob&year=1985");
    assertEquals("", send("ann POST delete f=json name=Bob").getString("errorMessage"));
    assertNull(find("Bob"));
    assertEquals(1, listAll().length());
  }

  @Test
  public void responseHasHeadersAndJsonByDefault() throws NotesException {
    String[] lines = host.handle("ann GET list name=Nobody").split("\n");
    assertEquals("content-type:application/json", lines[0]);
    assertEquals("Pragma:cache", lines[1]);
    assertEquals("Cache-control:public", lines[2]);
    assertTrue(lines[3].startsWith("Expires:"));
    JSONObject body = new JSONObject(lines[4]);
    assertEquals("ann", body.getString("username"));
    assertEquals("authenticated", body.getString("state"));
    assertEquals("", body.getString("errorMessage"));
    assertEquals(0, body.getJSONArray("documents").length());
  }

  @Test
  public void bodyWinsOverQueryAndContextItemIsLast() throws NotesException {
    Document contextDoc = host.createContext("POST", "f=json&name=Query", "name=Body");
    contextDoc.replaceItemValue("year", "2001");
    host.run(new CreateContactAgent(), contextDoc, "ann");
    assertNull(find("Query"));
    assertEquals(2001.0, find("Body").getItemValue("year").get(0));
  }

  @Test
  public void invalidNumberIsReportedAndNothingSaved() throws NotesException {
    JSONObject body = send("ann POST create f=json name=Cy&year=nineteen");
    assertEquals("At least one field is invalid.", body.getString("errorMessage"));
    JSONObject error = body.getJSONArray("validationErrors").getJSONObject(0);
    assertEquals("year", error.getString("fieldName"));
    assertEquals("'nineteen' is not a number.", error.getString("message"));
    assertEquals(0, listAll().length());
  }

  @Test
  public void duplicateAndMissingKeysAreRefused() throws NotesException {
    send("ann POST create f=json name=Ann&year=1990");
    assertEquals("Document 'Ann' already exists.", send("ann POST create f=json name=Ann&year=1991").getString("errorMessage"));
    assertEquals(1, listAll().length());
    assertEquals("Missing value for key 'name'.", send("ann POST delete f=json year=1990").getString("errorMessage"));
    assertEquals("", send("ann POST delete f=json name=Nobody").getString("errorMessage"));
    assertEquals(1, listAll().length());
  }

  @Test
  public void refusedDocumentIsNotSavedListedNorDeleted() throws NotesException {
    assertEquals("You do not have permission to create this document.", runStrictCreate("ann", "name=Secret").getString("errorMessage"));
    assertNull(find("Secret"));

    send("ann POST create f=json name=Secret&year=1");
    send("ann POST create f=json name=Open&year=2");
    GetAllAgentBase agent = new ListContactsAgent() {
      @Override
      protected SecurityInterface getSecurity() {
        return strictSecurity(session);
      }
    };
    JSONArray listed = responseBody(host.run(agent, host.createContext("GET", "f=json", null), "ann")).getJSONArray("documents");
    assertEquals(1, listed.length());
    assertEquals("Open", listed.getJSONObject(0).getString("name"));

    DeleteAgentBase delete = new DeleteContactAgent() {
      @Override
      protected SecurityInterface getSecurity() {
        return strictSecurity(session);
      }
    };
    host.run(delete, host.createContext("POST", "f=json", "name=Secret"), "ann");
    assertEquals("Secret", find("Secret").getItemValueString("name"));
  }

  @Test
  public void refusedActionIsSkippedWithItsState() throws NotesException {
    JSONObject anonymous = send("Anonymous POST create f=json name=Eve&year=2000");
    assertEquals("anonymous", anonymous.getString("state"));
    assertEquals("anonymous", runStrictCreate("", "name=Eve").getString("state"));
    assertEquals("authenticated-with-insufficient-access", runStrictCreate("guest", "name=Gus").getString("state"));
    assertEquals(0, listAll().length());
  }

  @Test
  public void bodyOfOtherContentTypeIsNotRead() throws NotesException {
    Document contextDoc = host.createContext("POST", "f=json", "name=Zed&year=1");
    contextDoc.replaceItemValue("Content_Type", "application/json");
    assertEquals("Missing value for key 'name'.", responseBody(host.run(new CreateContactAgent(), contextDoc, "ann")).getString("errorMessage"));
    assertEquals(0, listAll().length());
  }

  @Test
  public void optionalKeyNeedsEveryKeyOnceOneIsGiven() throws NotesException {
    GetAllAgentBase agent = new ListContactsAgent() {
      @Override
      protected Object getFilterKey() throws ParameterException {
        return getKeyOptional(Contacts.FIELDS);
      }
    };
    assertEquals("Missing value for key 'year'.", responseBody(host.run(agent, host.createContext("GET", "f=json&name=Ann", null), "ann")).getString("errorMessage"));
  }

}
