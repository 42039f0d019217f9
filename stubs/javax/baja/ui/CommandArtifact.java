// Stand-in for the host's javax.baja.ui.CommandArtifact: what a command leaves behind (for undo and redo).
package javax.baja.ui;

public interface CommandArtifact
{
  public void undo() throws Exception;
  public void redo() throws Exception;
}
