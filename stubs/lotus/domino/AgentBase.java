/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * The host hands in the session and the output writer through run, as the server does when it
 * loads an agent.
 */
package lotus.domino;

import java.io.PrintWriter;

public abstract class AgentBase {

  private Session session = null;

  private PrintWriter agentOutput = null;

  public abstract void NotesMain();

  public Session getSession() {
    return session;
  }

  public PrintWriter getAgentOutput() {
    return agentOutput;
  }

  /**
   * Runs the agent as the server does: NotesMain with the given session and output.
   */
  public void run(Session session, PrintWriter agentOutput) {
    this.session = session;
    this.agentOutput = agentOutput;
    NotesMain();
    agentOutput.flush();
  }

}
