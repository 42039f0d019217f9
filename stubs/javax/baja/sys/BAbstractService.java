// Stand-in for the host's javax.baja.sys.BAbstractService: a service component; start() runs it (started, then serviceStarted).
package javax.baja.sys;

public abstract class BAbstractService
  extends BComponent
{
  public abstract Type[] getServiceTypes();

  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  protected void enabled() {}
  protected void disabled() {}

  /** Stand-in for the host starting the service. */
  public void start() throws Exception { running = true; started(); serviceStarted(); }

  public void stop() throws Exception { running = false; serviceStopped(); stopped(); }

  public boolean isRunning() { return running; }
  /** The stand-in's services are never disabled. */
  public boolean isDisabled() { return false; }
  public boolean isOperational() { return running && fault == null; }

  public void configOk() { fault = null; }
  public void configFail(String cause) { fault = cause; }
  public void configFatal(String cause) { fault = cause; }
  /** Stand-in accessor: the last fault cause, null when ok. */
  public String getFaultCause() { return fault; }

  private boolean running;
  private String fault;
}
