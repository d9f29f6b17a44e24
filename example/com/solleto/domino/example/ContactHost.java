/*
 * Example: plays the part of Domino's HTTP task for the example agents. It keeps one in-memory
 * database with the Contacts view and reads request lines from standard input:
 *
 *   USER METHOD AGENT QUERY [BODY]
 *
 * for example "ann POST create f=json name=Ann&year=1990". USER "Anonymous" is a caller who has
 * not logged in; AGENT is create, list or delete. For each line it builds the context document as
 * Domino does for a web agent, runs the agent and prints the request, then what the agent wrote.
 */
package com.solleto.domino.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.function.Supplier;

import lotus.domino.AgentBase;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class ContactHost {

  /**
   * Domino loads a new agent object for each request.
   */
  private static final Map<String, Supplier<AgentBase>> AGENTS = Map.of(
      "create", CreateContactAgent::new,
      "list", ListContactsAgent::new,
      "delete", DeleteContactAgent::new);

  private Database database = new Database();

  public ContactHost() {
    database.defineView(Contacts.VIEW_NAME, Contacts.FORM_NAME, Contacts.NAME.getName());
  }

  public Database getDatabase() {
    return database;
  }

  /**
   * Runs one request line and returns what the agent wrote.
   *
   * @param line A line of the form USER METHOD AGENT QUERY [BODY].
   * @return The header lines and the body.
   */
  public String handle(String line) throws NotesException {
    String[] parts = line.trim().split(" ", 5);
    if (parts.length < 4 || !AGENTS.containsKey(parts[2])) {
      throw new IllegalArgumentException("Not a request line: " + line);
    }
    Document contextDoc = createContext(parts[1], parts[3], (parts.length == 5) ? parts[4] : null);
    return run(AGENTS.get(parts[2]).get(), contextDoc, parts[0]);
  }

  /**
   * Builds the context document as Domino does for a web agent; a body is sent as a form.
   *
   * @param method The HTTP method.
   * @param query The URL's query string after the agent's name, such as "f=xml&amp;name=Ann".
   * @param body The request body, or null for none.
   * @return The context document, which is not saved.
   */
  public Document createContext(String method, String query, String body) throws NotesException {
    Document contextDoc = database.createDocument();
    contextDoc.replaceItemValue("Request_Method", method);
    contextDoc.replaceItemValue("Query_String", "OpenAgent&" + query);
    if (null != body) {
      contextDoc.replaceItemValue("Content_Type", "application/x-www-form-urlencoded");
      contextDoc.replaceItemValue("REQUEST_CONTENT", body);
    }
    return contextDoc;
  }

  /**
   * Runs an agent for a user on a context document and returns what the agent wrote.
   */
  public String run(AgentBase agent, Document contextDoc, String user) {
    StringWriter output = new StringWriter();
    agent.run(new Session(database, contextDoc, user), new PrintWriter(output));
    return output.toString();
  }

  public static void main(String[] args) throws Exception {
    ContactHost host = new ContactHost();
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));

    String line;
    while (null != (line = input.readLine())) {
      if (line.trim().isEmpty()) {
        continue;
      }
      String response = host.handle(line);
      System.out.println(">>> " + line);
      System.out.print(response.endsWith("\n") ? response : response + "\n");
    }
  }

}
