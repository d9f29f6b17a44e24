/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * One request's session: the database, the context document and the user.
 */
package lotus.domino;

public class Session extends Base {

  private Database currentDatabase = null;

  private AgentContext agentContext = null;

  private String effectiveUserName = null;

  public Session(Database currentDatabase, Document documentContext, String effectiveUserName) {
    this.currentDatabase = currentDatabase;
    this.agentContext = new AgentContext(documentContext);
    this.effectiveUserName = effectiveUserName;
  }

  public Database getCurrentDatabase() throws NotesException {
    return currentDatabase;
  }

  public AgentContext getAgentContext() throws NotesException {
    return agentContext;
  }

  public String getEffectiveUserName() throws NotesException {
    return effectiveUserName;
  }

}
