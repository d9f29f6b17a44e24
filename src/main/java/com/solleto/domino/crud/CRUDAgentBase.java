/*
 * Runs one HTTP request as a Domino agent and answers with a JSON or XML body. NotesMain gets the
 * session, database and context document, then writes header lines. It starts the response with
 * the user name and access state, and calls the subclass's runAction only when the security object
 * allows the action. Whatever happens, it then writes any message set through reportError,
 * serializes the body, recycles cached lookup keys and finalizes the log. Each call to useJSON
 * reads the "f" parameter again, and subclasses read request values through getParameter and the
 * getKey methods.
 */
package com.solleto.domino.crud;

import com.solleto.domino.field.FieldDefinition;
import com.solleto.domino.log.DefaultLogInterface;
import com.solleto.domino.log.LogInterface;
import com.solleto.domino.security.SecurityInterface;
import com.solleto.domino.util.DominoUtils;
import com.solleto.domino.util.ParameterException;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lotus.domino.AgentBase;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * <p>
 * Abstract base class for all CRUD agent classes.
 * </p>
 *
 * <p>
 * This class provides the common framework for a CRUD-based agent.  This class and its subclasses provide the basic capabilities necessary to write an agent to perform a CRUD operation on a document.
 * </p>
 */

public abstract class CRUDAgentBase extends AgentBase {

  /**
   * The Session object for the agent.
   */

  protected Session session = null;

  /**
   * The Database object for the database the agent is running in.
   */

  protected Database agentDatabase = null;

  /**
   * The document context of the agent.
   */

  protected Document contextDoc = null;

  /**
   * The PrintWriter for the agent's output.
   */

  private PrintWriter agentOutput = null;

  /**
   * The error message to be writtten for a failure.
   */

  private String errorMessage = null;

  /**
   * The XML document created as the response of the agent.
   */

  protected org.w3c.dom.Document xmlDoc = null;

  /**
   * The root XML element of the response document.
   */

  protected Element xmlRoot = null;

  /**
   * The root JSON element of the response document.
   */

  protected JSONObject jsonRoot = null;

  /**
   * The default implementation of the logging interface.
   */

  private LogInterface defaultLog = new DefaultLogInterface();
  
  /**
   * Vectors of parsed key values built by getKeyRequired and getKeyOptional. They are kept until
   * cleanup runs after the response is written, so a key handed to a subclass stays usable for the
   * whole action.
   */
  private Vector<Vector> cleanupKeys = new Vector<Vector>();
  
  /**
   * Content types whose body getPostParameter will parse. The entries are lowercase and are
   * compared whole against the lowercased Content_Type, so a value with a suffix such as
   * "text/plain; charset=UTF-8" does not match. The set is static, so all instances and subclasses
   * share it.
   */
  protected static Set<String> allowedConnectionTypesPOST = new TreeSet<String>();

  static {
    allowedConnectionTypesPOST.add("application/x-www-form-urlencoded");
    allowedConnectionTypesPOST.add("text/plain");
  }

  /**
   * Main method which gets called when the agent is executed.
   */

  @Override
  public void NotesMain() {
    // The context document and output writer must be set before initializeResponse, because it
    // reads the "f" parameter and prints header lines ahead of any body text.
    try {
      session = getSession();
      agentDatabase = session.getCurrentDatabase();
      contextDoc = session.getAgentContext().getDocumentContext();

      agentOutput = getAgentOutput();

      initializeResponse();

      // When access is refused, runAction is skipped, but the response still goes out with the
      // state that initializeResponse computed.
      if (getSecurity().allowAction() == true) {
        runAction();
      }

    }
    catch (Throwable t) {
      // Any failure, including one during setup, only sets a generic message; the finally block
      // still writes whatever response exists.
      getLog().err("Exception:  ", t);
      reportError("Agent failed with an unexpected exception.");
    }
    finally {
      // cleanup comes after the body is written, and the log is finalized last so both of these
      // steps can still log.
      finalizeResponse();
      cleanup();
      getLog().dbg("Agent complete.");
      getLog().finalize();
    }
  }

  /**
   * Method which contains the logic to be run.  This implementation should contain all logic which is particular to the action being performed.
   */

  protected abstract void runAction();

  /**
   * Returns the security object for the agent.
   * 
   * @return A security object for the agent.
   */

  protected abstract SecurityInterface getSecurity();

  /**
   * Recycles the Domino objects used for lookup keys.
   */

  protected void cleanup() {
    // Each cached vector is recycled through the session, releasing any Domino objects that the
    // parsed key values may hold.
    for (Vector key : cleanupKeys) {
      DominoUtils.recycle(session, key);
    }
  }

  /**
   * Returns the object used for logging.
   * 
   * @return The object used for logging.
   */

  protected LogInterface getLog() {
    // The same default logger serves every call. A subclass can override this method, and
    // NotesMain finalizes whatever it returns.
    return defaultLog;
  }

  /**
   * Initializes the response document and returns standard, non-404/403 HTTP headers.
   * 
   * @throws ParserConfigurationException
   */

  protected void initializeResponse() throws ParserConfigurationException {
    // Headers go first, since everything written after them is body text.
    returnHTTPHeaders();
    
    if (useJSON()) {
      jsonRoot = new JSONObject();
    }
    else {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      xmlDoc = dBuilder.newDocument();
  
      xmlRoot = xmlDoc.createElement("root");
      xmlDoc.appendChild(xmlRoot);
    }
    // An empty user ID from the security object is reported as "Anonymous".
    String user = getSecurity().getUserID();
    if ("".equals(user)) {
      user = "Anonymous";
    }
    
    if (useJSON()) {
      jsonRoot.put("username", user);
    }
    else {
      Element userElement = xmlDoc.createElement("username");
      userElement.appendChild(xmlDoc.createTextNode(user));
      xmlRoot.appendChild(userElement);
    }
    
    String state = "TODO";
    // The state comes from the same allowAction check that NotesMain makes before running the
    // action.
    if (getSecurity().allowAction() == true) {
      state = "authenticated";
    }
    else if (user.equals("Anonymous") == true) {
      state = "anonymous";
    }
    else {
      state = "authenticated-with-insufficient-access";
    }
    
    if (useJSON()) {
      jsonRoot.put("state", state);
    }
    else {
      Element stateElement = xmlDoc.createElement("state");
      stateElement.appendChild(xmlDoc.createTextNode(state));
      xmlRoot.appendChild(stateElement);
    }
    
  }

  /**
   * Writes the HTTP headers that are common across all requests generated with this class.
   */

  protected void returnHTTPHeaders() {

    // Header lines are printed as "name:value" text, and the content type follows the format
    // chosen by useJSON.
    if (useJSON()) {
      writeAgentOutput("content-type:application/json");
    }
    else {
      writeAgentOutput("content-type:application/xml");
    }
    
    writeAgentOutput("Pragma:cache");

    writeAgentOutput("Cache-control:public");

    /**
     * Use a date formatter to build the expire date. Java has no directive for RFC 850 (wdy, dd-mm-yyyy hh:mm:ss GMT) format, but this one
     * seems to work.
     */

    SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

    /**
     * Subtract one year from the current date, so the response is already expired.
     */

    Calendar expire_cal = Calendar.getInstance();
    // For a request made in year N, the same day and time in year N-1 is written, so the Expires
    // value is always in the past.
    expire_cal.set(Calendar.YEAR, expire_cal.get(Calendar.YEAR) - 1);
    writeAgentOutput("Expires:" + formatter.format(expire_cal.getTime()));

  }

  /**
   * Writes a line of string data to the agent's output.
   * 
   * @param data A string containing the data to be written.
   */

  protected void writeAgentOutput(String data) {
    // Each call prints one line; before the body, this is how the header lines are sent.
    agentOutput.println(data);
  }

  /**
   * Sets the error message that should be returned when finalizing the response.
   * 
   * @param message The error message to be returned.
   */

  protected void reportError(String message) {
    // Only the last message set is kept, and finalizeResponse writes it once.
    errorMessage = message;
  }

  /**
   * Writes the error message, if defined, to the output of the response.
   */

  protected void writeErrorMessage() {
    String cleanedMessage = "";
    // A null or whitespace-only message becomes the empty string; for example, "   " is written as
    // "". The errorMessage entry is therefore always present, and an empty value means no error.
    if (null != errorMessage && !errorMessage.trim().isEmpty()) {
      cleanedMessage = errorMessage;
    }
    
    if (useJSON()) {
      jsonRoot.put("errorMessage", cleanedMessage);
    }
    else {
      Element errorElement = xmlDoc.createElement("errorMessage");
      errorElement.appendChild(xmlDoc.createTextNode(cleanedMessage));
      xmlRoot.appendChild(errorElement);
    }

  }

  /**
   * Finalizes the response document and safely releases object resources.
   */

  protected void finalizeResponse() {

    // The error message is added before serializing so that it appears in the body. Failures here
    // are only logged, because the response is the only other place to report them.
    try {
      writeErrorMessage();
      
      /**
       * Write the document to the PrintStream
       */
      if (useJSON()) {
        // The JSON is written straight to the agent's writer, followed by a line break.
        jsonRoot.write(agentOutput);
        agentOutput.println();
      }
      else {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(xmlDoc);
        StreamResult agentResult = new StreamResult(agentOutput);

        // A default Transformer copies the DOM tree to the output unchanged.
        transformer.transform(source, agentResult);
      }
    }
    catch (Exception ex) {
      getLog().err("Failed to generate XML output:  ", ex);
    }
  }

  /**
   * <p>
   * Returns a single parameter from the context document using the parameter key provided.
   * </p>
   * <p>
   * This method is a generic wrapper which combines several types of sources for query string parameters into a single call. The sources are
   * checked in the following order:
   * </p>
   * <div>
   * <ul>
   * <li>Key = value pairs present in the POST data, if present.</li>
   * <li>Key = value pairs present in the query string of the URL that executed this agent.</li>
   * <li>Values present in items with the same name as the key in the context document.</li>
   * </ul>
   * </div>
   * 
   * @param key The key for which to check for a value.
   * @see #getPostParameter(String)
   * @see #getQueryStringParameter(String)
   * @see #getFormParameter(String)
   * @return A string containing the value for the key provided, or null, if no value was found in any of the sources.
   */

  protected String getParameter(String key) {
    // The first non-null source wins. For example, a POST body "id=5" together with a URL "?id=7"
    // gives "5".
    String value = null;
    
    value = getPostParameter(key);
    if (null != value) {
      return value;
    }
    
    value = getQueryStringParameter(key);
    if (null != value) {
      return value;
    }
    
    value = getFormParameter(key);
    if (null != value) {
      return value;
    }
    
    return null;
  }

  /**
   * Returns a single parameter from the query string using the parameter key provided.
   * 
   * @param key The key for which to check for a value.
   * @return A string containing the value for the key provided, or null, if no value was found.
   */

  protected String getQueryStringParameter(String key) {
    String value = null;

    try {
      // Errors are logged and turned into null, so getParameter moves on to the next source.
      value = DominoUtils.getQueryStringParameter(contextDoc, key);
    }
    catch (Exception ex) {
      value = null;
      getLog().err("Error while reading parameter '" + key + "' from query string.");
    }

    return value;

  }

  /**
   * Returns a single parameter from the HTTP POST data using the provided parameter key.
   * 
   * @param key The key for which to check for a value.
   * @return A string containing the value for the key provided, or null, if no value was found.
   */

  protected String getPostParameter(String key) {
    String value = null;

    try {
      String requestMethod = contextDoc.getItemValueString("Request_Method");

      // Only POST and PUT requests, in any letter case, are read for a body; every other method
      // gives null.
      if (null != requestMethod && (requestMethod.equalsIgnoreCase("post") || requestMethod.equalsIgnoreCase("put")) ==  true) {
        String contentType = contextDoc.getItemValueString("Content_Type");

        if (null == contentType) {
          value = null;
          getLog().err("Invalid Content-Type:  '" + contentType + "'.");
        }
        else if (allowedConnectionTypesPOST.contains(contentType.toLowerCase()) == true) {
          // The raw request body is parsed with the same key=value handling as a query string.
          String postData = contextDoc.getItemValueString("REQUEST_CONTENT");
          value = DominoUtils.getQueryStringParameter(postData, key);
        }
        else {
          value = null;
          getLog().err("Unsupported Content-Type:  '" + contentType + "'.");
        }
      }
      else {
        getLog().dbg("POST data not available for method '" + requestMethod + "'.");
        value = null;
      }
    }
    catch (Exception ex) {
      value = null;
      getLog().err("Error while reading POST data for '" + key + "'.", ex);
    }

    return value;
  }

  /**
   * Returns a single parameter from a form submission using the provided parameter key.
   * 
   * @param key The key for which to check for a value.
   * @return A string containing the value for the key provided, or null, if no value was found.
   */

  protected String getFormParameter(String key) {
    String value = null;
    Item item = null;
    
    try {
      // This is the last source: an item of the same name on the context document. Its text form
      // is returned, so a multi-value item comes back as a single string.
      item = contextDoc.getFirstItem(key);
      if (null == item) {
        return null;
      }
      
      value = item.getText();
    }
    catch (Exception ex) {
      value = null;
      getLog().err("Error while retreiving item '" + key + "' from context document.");
    }
    finally {
      // The finally block also runs on the early return, so recycle can be called here with a null
      // item.
      DominoUtils.recycle(session, item);
      item = null;
    }
    
    return value;
  }
  
  /**
   * Reads and parses every key field from the request and returns the lookup key. Each field must
   * have a non-empty value that parses; otherwise a ParameterException names the field. A single
   * key returns the parsed value itself. Several keys return a Vector in field order; for example,
   * fields "name" and "year" give a two-element Vector for a multi-column view lookup.
   */
  protected Object getKeyRequired(Collection<FieldDefinition> keys) throws ParameterException {
    if (null == keys || keys.size() < 1) {
      throw new ParameterException("No keys provided for lookup.");
    }
    
    Vector results = new Vector();
    
    // run through the keys and add them to the array
    for (FieldDefinition key : keys) {
      String rawValue = getParameter(key.getName());
      
      if (DominoUtils.isValueEmpty(rawValue) == true) {
        throw new ParameterException("Missing value for key '" + key.getName() + "'.");
      }
      
      try {
        Object value = key.parseValue(rawValue, session);
        results.add(value);
      }
      catch (ParseException ex) {
        throw new ParameterException("Could not parse value for key '" + key.getName() + "'.");
      }
    }
    
    // cache the vector for later cleanup
    cleanupKeys.add(results);
    
    if (results.size() == 1) {
      return results.get(0);
    }
    else {
      return results;
    }
  }
  
  /**
   * Works like getKeyRequired, but returns null when no key field has a non-empty value, so the
   * caller can treat the key as absent. Once any key is given, all of them become required. For
   * example, with fields A and B and only A sent, B raises a ParameterException.
   */
  protected Object getKeyOptional(Collection<FieldDefinition> keys) throws ParameterException {
    if (null == keys || keys.size() < 1) {
      throw new ParameterException("No keys provided for lookup.");
    }
    
    boolean noParams = true;
    
    // This first pass only checks whether any value exists, and stops at the first one found.
    for (FieldDefinition key : keys) {
      String rawValue = getParameter(key.getName());
      
      if (null != rawValue && rawValue.isEmpty() == false) {
        noParams = false;
        break;
      }
    }
    
    if (noParams == true) {
      return null;
    }
    
    Vector results = new Vector();
    
    // run through the keys and add them to the array
    for (FieldDefinition key : keys) {
      String rawValue = getParameter(key.getName());
      
      if (DominoUtils.isValueEmpty(rawValue) == true) {
        throw new ParameterException("Missing value for key '" + key.getName() + "'.");
      }
      
      Object value = null;
      try {
        value = key.parseValue(rawValue, session);
        results.add(value);
      }
      catch (ParseException ex) {
        throw new ParameterException("Could not parse value for key '" + key.getName() + "'.");
      }
    }
    
    // cache the vector for later cleanup
    cleanupKeys.add(results);
    
    if (results.size() == 1) {
      return results.get(0);
    }
    else {
      return results;
    }
  }
  
  /**
   * Any value of "f" other than "xml", in any letter case, selects JSON. When the parameter is
   * missing, the comparison throws and the catch also returns true. The parameter is read again on
   * every call.
   */
  protected boolean useJSON() {
    try {
      String param = getParameter("f");
      if (param.equalsIgnoreCase("xml") ==  true) {
        return false;
      }
      else {
        return true;
      }
      
    }
    catch (Exception ex) {
      return true;
    }
 
  }

  /**
   * Writes a single document to the XML document with the provided fields.
   * 
   * @param doc The Document object to be written.
   * @param fieldList The list of fields to be written to the XML document.
   * @param parent The parent XML element to which this document should be written.
   * @throws SecurityException
   */

  protected void writeDocumentXML(Document doc, Collection<FieldDefinition> fieldList, Element parent) throws SecurityException {
    // The identifier is fetched only for use in log messages.
    String identifier = getIdentifier(doc);

    // Access is checked for each document. A denied document raises SecurityException instead of
    // being silently left out, so the caller decides whether to skip it.
    if (getSecurity().allowAccess(doc) == true) {
      Element curXMLDoc = xmlDoc.createElement("document");
  
      for (FieldDefinition field : fieldList) {
        try {
          // A field that fails is logged and left out, and the document's other fields are still
          // written.
          field.writeXML(doc, curXMLDoc, xmlDoc);
        }
        catch (Exception ex) {
          getLog().err("Could not write field '" + field.getName() + "' for document '" + identifier + "'.", ex);
        }
      }
  
      parent.appendChild(curXMLDoc);
    }
    else {
      throw new SecurityException("User is not allowed access to document.");
    }
  }

  /**
   * The JSON counterpart of writeDocumentXML: the same access check and the same per-field error
   * handling, but the object is returned for the caller to place.
   */
  protected JSONObject getDocumentJSON(Document doc, Collection<FieldDefinition> fieldList) throws SecurityException {
    String identifier = getIdentifier(doc);
    
    if (getSecurity().allowAccess(doc) == true) {
      JSONObject output = new JSONObject();
    
      for (FieldDefinition field : fieldList) {
        try {
          field.writeJSON(doc, output);
        }
        catch (Exception ex) {
          getLog().err("Could not write field '" + field.getName() + "' for document '" + identifier + "'.", ex);
        }
      }
      
      return output;
    }
    else {
      throw new SecurityException("User is not allowed access to document.");
    }
  }

  /**
   * Returns the identifier to be written to the log for an arbitrary document.
   * 
   * @param curDoc The Document object from which to gather the identifier.
   * @return A string containing the identifier for the Document. If the UNID cannot be retrieved from the document, this method will return "UNKNOWN."
   */

  protected String getIdentifier(Document curDoc) {
    try {
      // Used for logging; a NotesException gives "UNKNOWN", so building a log message never fails
      // here.
      return curDoc.getUniversalID();
    }
    catch (NotesException ex) {
      getLog().err("Error in getIdentifier:  ", ex);
      return "UNKNOWN";
    }
  }


}
