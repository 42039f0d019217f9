/*
 * Runs a three-step Workbench wizard that collects an app name and folder, then an admin password
 * and sox port, then a platform type and device name, and writes a new Sedona app file from them.
 * The constructor builds all three step panes up front. currentStep records which pane is shown,
 * so back() and next() can switch between updateTo0, updateTo1 and updateTo2. The platform choices
 * come from scanning every installed kit for concrete subtypes of sys::PlatformService. finish()
 * checks that the two passwords match, and doit() then builds an offline app tree and encodes it
 * as XML into the chosen file.
 */
package com.tridium.nsedona.ui.tools;

import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.sys.Nre;
import com.tridium.workbench.fieldeditors.BPasswordFE;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.gx.BImage;
import javax.baja.gx.Size;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPassword;
import javax.baja.sys.BIcon;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.file.BDirectoryChooser;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.text.TextModel;
import javax.baja.ui.wizard.BWizard;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.ui.wizard.WizardModel;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

import sedona.Buf;
import sedona.Kit;
import sedona.KitPart;
import sedona.Schema;
import sedona.Str;
import sedona.Type;
import sedona.manifest.ManifestDb;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

/**
 * Wizard that creates a new Sedona app (.sax) file.
 */
public class NewAppWizard
   extends WizardModel
{
  /**
   * Builds the model, whose constructor creates all three step panes, and hands it to BWizard to
   * display over the shell.
   */
  public static void openWizard(BNiagaraWbShell shell) {
    BWizard.open(shell, new NewAppWizard(shell));
  }

  private final void buildStep0() {
    appNameField   = new BTextField("", 20);
    appNameField.setModel(new AppNameModel());

    // The stored base uses platform separators, while the field shows it with forward slashes and
    // a leading slash, so C:\baja\sedona\store\apps appears as /C:/baja/sedona/store/apps.
    String dirPath = TextUtil.replace(appDirBase, "\\", "/");
    appDirField = new BTextField("/"+dirPath, 60, false);

    // The Browse command writes the chosen folder into appDirField and, through setAppDir, into
    // appDirBase.
    BButton appDirButton   = new BButton(new Browse(shell, appDirField));
    appDirButton.setButtonStyle(BButtonStyle.toolBar);

    BGridPane appDirPane = new BGridPane(1);
    appDirPane.setHalign(BHalign.left);
    appDirPane.setValign(BValign.top);

    appDirPane.add(null, new BLabel(lex.getText("newApp.appName")));
    appDirPane.add(null, appNameField);
    appDirPane.add(null, new BLabel(lex.getText("newApp.appDir")));

    BGridPane p = new BGridPane(2);
    p.add(null, appDirField);
    p.add(null, appDirButton);
    appDirPane.add(null, p);

    BEdgePane edge = new BEdgePane();
    edge.setTop(new BWizardHeader(banner, getTitle()));
    edge.setCenter(new BBorderPane(appDirPane, 10, 10, 10, 10));

    step0 = edge;
  }

  void setAppDir(String appDir)
  {
      // This keeps only the text after a "file:/" prefix, then switches to the platform's
      // separators. The value is later joined with File.separator to test for an existing file.
      int i = appDir.indexOf("file:/");
      if (i >= 0 ) {
          // 6 is the length of "file:/", so file:/C:/apps becomes C:/apps, and on Windows the next
          // step turns it into C:\apps.
          appDir = appDir.substring(i + 6);
      }

      appDir = TextUtil.replace(appDir, "/", File.separator);
      appDirBase = appDir;
  }

  private final void buildStep1() {
    adminPass0 = new BPasswordFE();
    adminPass1 = new BPasswordFE();
    adminPass0.setHidePasswordLength(false);
    adminPass1.setHidePasswordLength(false);
    adminPass0.loadValue(BPassword.make(""));
    adminPass1.loadValue(BPassword.make(""));
    // The port starts at 1876 and is only parsed and range-checked in doit, when Finish is
    // pressed.
    soxPortField = new BTextField(DEFAULT_SOX_PORT+"", 6);

    BGridPane p = new BGridPane(1); // one column
    p.setHalign(BHalign.left);
    p.setValign(BValign.top);

    p.add(null, new BLabel(lex.getText("newApp.adminPassword")));
    p.add(null, adminPass0);
    p.add(null, new BLabel(lex.getText("newApp.adminPasswordConfirm")));
    p.add(null, adminPass1);
    p.add(null, new BLabel(""));
    p.add(null, new BLabel(lex.getText("newApp.soxPort")));
    p.add(null, soxPortField);

    BEdgePane edge = new BEdgePane();
    edge.setTop(new BWizardHeader(banner, getTitle()));
    edge.setCenter(new BBorderPane(p, 10, 10, 10, 10));

    step1 = edge;
  }

  private final void buildStep2() {
    platDD = new BListDropDown();
    Type[] types = loadPlatformsFromDb();
    for (int i=0; i<types.length; ++i)
      platDD.getList().addItem(types[i]);
    // Preselects the first platform found, in the order of the installed kit names and each kit's
    // types.
    platDD.setSelectedIndex(0);

    deviceNameField = new BTextField("", 20);

    openAppSaxBox = new BCheckBox(lex.getText("newApp.openAppSax"), true);

    BGridPane p = new BGridPane(1);
    p.add(null, new BLabel(lex.getText("newApp.platType")));
    p.add(null, platDD);
    p.add(null, new BLabel(lex.getText("newApp.deviceName")));
    p.add(null, deviceNameField);
    p.add(null, new BBorderPane(openAppSaxBox, 10, 0, 10, 0));

    BEdgePane edge = new BEdgePane();
    edge.setTop(new BWizardHeader(banner, getTitle()));
    edge.setCenter(new BBorderPane(p, 10, 10, 10, 10));

    step2 = edge;
  }

  /**
   * Loads a schema from every installed kit that has a local part, then scans each kit for types
   * that extend sys::PlatformService, leaving out the base type itself and abstract types. On any
   * failure it shows a warning and returns the platforms gathered so far, which may be none.
   */
  private final Type[] loadPlatformsFromDb() {
    Array platforms = new Array(Type.class);
    try
    {
      Array kitParts = new Array(KitPart.class);
      String[] names = ManifestDb.listInstalledKits();
      for(int i=0; i<names.length; ++i)
      {
        KitPart part = KitPart.forLocalKit(names[i]);
        // Kits without a local part are left out of the schema, and the null check in the scan
        // below skips any kit the schema lacks.
        if (part != null)
        {
          kitParts.add(part);
        }
      }
      Schema schema = Schema.load((KitPart[]) kitParts.trim());
      Kit sysKit = schema.kit("sys");
      if (sysKit == null)
        throw new RuntimeException("Cannot load platforms: sys kit not found!");
      Type platformService = sysKit.type("PlatformService");
      if (platformService == null)
        throw new RuntimeException("Cannot load platforms: sys::PlatformService not found");
      // collect every concrete subtype of sys::PlatformService
      for(int i=0; i<names.length; ++i) {
        String name = names[i];
        try {
          Kit kit = schema.kit(name);
          if (kit == null)
            continue;
          Type[] types = kit.types;
          for(int j=0; j<types.length; ++j)
          {
            Type t = types[j];
            try {
              if (t.is(platformService) && !t.equals(platformService) && !t.isAbstract())
                platforms.add(t);
            }
            catch(Exception e) {
              // Errors are wrapped once per type and again per kit, so the message chain names
              // both the kit and the type.
              throw new Exception("Exception loading type '" + t + '\'', e);
            }
          }
        }
        catch(Exception e)
        {
          throw new Exception("Exception loading kit '" + name + '\'', e);
        }
      }
    } catch (Exception e) {
      Throwable cause;
      // For a wrapped kit error the dialog shows the inner exception, while the errors for a
      // missing sys kit or PlatformService have no cause and are shown as they are.
      if (e.getCause() != null) cause = e.getCause();
       else cause = e;
       BDialog.warning(this.getWizard(),
            lex.getText("newApp.cantLoadPlatforms.title"),
            lex.getText("newApp.cantLoadPlatforms.msg"),
            cause);
    }

    return (Type[]) platforms.trim();
  }

////////////////////////////////////////////////////////////////
// WizardModel
////////////////////////////////////////////////////////////////

  public String getTitle()
  {
    return lex.getText("newApp.title");
  }

  public void init()
  {
    updateTo0();
  }

  public void back()
  {
    // currentStep is 0, 1 or 2, and Back on step 0 does nothing.
    switch(currentStep)
    {
      case 0: break;
      case 1: updateTo0(); break;
      case 2: updateTo1(); break;
    }
  }

  public void next()
  {
    // Step 2 offers Finish instead of Next, so there is no case for it and finish() takes over
    // there.
    switch(currentStep)
    {
      case 0: updateTo1(); break;
      case 1: updateTo2(); break;
    }
  }

  public Size getPreferredSizeOfSteps()
  {
    return new Size(500, 200);
  }

////////////////////////////////////////////////////////////////
// Steps
////////////////////////////////////////////////////////////////

  class AppNameModel extends TextModel
  {
    protected void textModified()
    {
      String name = appNameField.getText();
        // Re-checks the name on every edit so that Next follows it live, and skips the check while
        // no wizard is attached.
        if (getWizard() != null)
      {
        final BWizard w = getWizard();
        // Uses the same rule as updateTo0: the name must be a valid slot name of at most 32
        // characters, so a 33-character name disables Next.
        boolean valid = SlotPath.isValidName(name) && name.length() <= MAX_APP_NAME_LENGTH;
        w.setNextEnabled(valid);
      }
    }
  }

  private final void updateTo0()
  {
    String name = appNameField.getText();
    boolean valid =  SlotPath.isValidName(name) && name.length() <= MAX_APP_NAME_LENGTH;
    // button flags: next enabled only for a valid name
    int btnsFlag = (valid)? NEXT : 0;
    update(step0, btnsFlag);
    getWizard().setNextAsDefault();
    appNameField.requestFocus();
    currentStep = 0;
  }

  private final void updateTo1()
  {
    boolean proceed = true;
    // The existence check uses appDirBase with platform separators, so a base of C:\apps and the
    // name myApp test C:\apps\myApp.sax.
    final File file = new File(appDirBase + File.separator + appNameField.getText() + EXT_SAX);
    if (file.exists()) {
      // ask before overwriting an existing app file (6 = yes/no buttons, 4 = yes)
      int r = BDialog.open(
          shell,
          BDialog.TITLE_CONFIRM,
          lex.getText("newApp.overwrite", new Object[] { file }),
          BDialog.YES_NO,
          BDialog.WARNING_ICON);
      proceed = (r == BDialog.YES);
    }
    // If the user declines the overwrite, the wizard stays on step 0 and currentStep is unchanged.
    if (proceed) {
      update(step1, BACK | NEXT);
      adminPass0.requestFocus();
      currentStep = 1;
    }
  }

  private final void updateTo2()
  {
    update(step2, BACK | FINISH);
    platDD.requestFocus();
    currentStep = 2;
  }

  /**
   * Reads both password editors, requires them to be equal, then runs doit while the shell is
   * busy. It returns false on a mismatch or a build error, and true after a successful build and
   * also when reading the editors throws.
   */
  public boolean finish()
  {
    BPassword p0;
    BPassword p1;
    try {
      p0 = (BPassword)adminPass0.saveValue();
      p1 = (BPassword)adminPass1.saveValue();
    } catch(Throwable e) {
      BDialog.error(shell, "Error", "Cannot build new app", e);
      return true;
    }

    if (!p0.equals(p1))
    {
      BDialog.error(this.getWizard(), lex.getText("newApp.adminPasswordMismatch"));
      return false;
    }

    // enterBusy is paired with exitBusy in the finally block, so the shell leaves its busy state
    // even when doit throws.
    shell.enterBusy();

    try {
      doit();
    }
    catch(Throwable e) {
      BDialog.error(shell, "Error", "Cannot build new app", e);
      // back up one screen
      updateTo2();
      // Returning false after step 2 is shown again lets the user change the inputs and press
      // Finish once more.
      return false;
    }
    finally {
      shell.exitBusy();
    }

    return true;
  }

  /**
   * Builds a schema from the sys, sox, inet and chosen platform kits, assembles an offline
   * component tree, encodes it as app XML into the target file, and can then open the result in
   * the shell.
   */
  private final void doit()
    throws Exception
  {
    String ptype        = platDD.getSelectedItem().toString();
    String deviceName   = deviceNameField.getText();
    String appName      = appNameField.getText();
    String adminPass    = ((BPassword)adminPass0.saveValue()).getString();
    // Non-numeric text makes this throw NumberFormatException, which, like the range error below,
    // reaches finish; finish reports it and returns to step 2.
    int soxPort         = Integer.parseInt(soxPortField.getText());
    if (soxPort < 0 || soxPort > 0xffff)
      throw new Exception("invalid sox port: " + soxPort + ", please select 0-65535");

    KitPart sysPart   = KitPart.forLocalKit("sys");
    KitPart soxPart   = KitPart.forLocalKit("sox");
    KitPart inetPart  = KitPart.forLocalKit("inet");
    // The platform kit name is the text before the first colon of the selected type's name, so
    // myPlat::MyPlatformService gives myPlat, and a name with no colon makes substring throw.
    KitPart platPart  = KitPart.forLocalKit(ptype.substring(0, ptype.indexOf(":")));

    Array kitParts = new Array(KitPart.class);
    kitParts.add(sysPart);
    kitParts.add(soxPart);
    kitParts.add(inetPart);
    kitParts.add(platPart);

    // The schema holds only these four kits, so every type looked up below must come from one of
    // them.
    Schema schema = Schema.load((KitPart[]) kitParts.trim());

    OfflineApp app = new OfflineApp(schema);
    app.set("appName", Str.make(appName));
    app.set("deviceName", Str.make(deviceName));

    // Ids are handed out by pre-increment, so service, plat, users, sox and admin get ids 1 to 5
    // in that order.
    int nextid = 0;
    // service is a folder under the app root, the platform, user and sox services are its
    // children, and admin sits under users.
    OfflineComponent svc = new OfflineComponent(schema.type("sys::Folder"),        "service", ++nextid);
    app.add(app, svc);
    app.add(svc, new OfflineComponent(schema.type(ptype),         "plat",    ++nextid));
    OfflineComponent usersvc = new OfflineComponent(schema.type("sys::UserService"), "users",   ++nextid);
    app.add(svc, usersvc);
    OfflineComponent sox = new OfflineComponent(schema.type("sox::SoxService"),    "sox",     ++nextid);
    sox.setInt("port", soxPort);
    app.add(svc, sox);

    OfflineComponent admin = new OfflineComponent(schema.type("sys::User"),           "admin",   ++nextid);
    admin.setInt("perm", 0x7fffffff);
    admin.setInt("prov", 0xff);

    // The stored credential is the SHA digest of the UTF-8 bytes of "admin:" followed by the
    // password, so the password abc hashes the text admin:abc.
    byte[] dig = MessageDigest.getInstance("SHA").digest(("admin:" + adminPass).getBytes("UTF-8"));
    admin.setBuf("cred", new Buf(dig));
    app.add(usersvc, admin);

    BFileSystem fs = BFileSystem.INSTANCE;
    // Joins the directory field's text, the app name and .sax with forward slashes, so /C:/apps
    // and myApp give /C:/apps/myApp.sax.
    String appPath = appDirField.getText()+'/'+appNameField.getText()+EXT_SAX;
    FilePath fp = new FilePath(appPath);
    OutputStream out = fs.makeFile(fp, null).getOutputStream();

    // The stream is closed even when encoding fails, and the exception still propagates to finish.
    try { app.encodeAppXml(out); }
    finally { out.close(); }

    if ( openAppSaxBox.isSelected() ) {
      // Opens the new file by hyperlinking to a local file ord followed by a sax: query at the
      // root slot.
      BOrd file = BOrd.make("local:|file:"+appPath);
      shell.hyperlink(BOrd.make(file, "sax:|slot:/"));
    }
  }

  private final void resetStep()
  {
    currentStep = 0;
  }

  public NewAppWizard(BNiagaraWbShell s)
  {
    resetStep();
    shell      = s;
    // The default app folder is sedona/store/apps under Nre.bajaHome.
    appDirBase = Nre.bajaHome
               + File.separator + "sedona"
               + File.separator + "store"
               + File.separator + "apps";
    // The steps are built after appDirBase is set, because buildStep0 derives the directory
    // field's text from it.
    buildStep0();
    buildStep1();
    buildStep2();
  }

////////////////////////////////////////////////////////////////
// Class Fields
////////////////////////////////////////////////////////////////

  static BImage openIcon = BImage.make("module://icons/x16/open.png");
  /**
   * Created on the first Browse and kept static, so every wizard instance shares one directory
   * chooser.
   */
  static BDirectoryChooser chooser = null;

  /**
   * Names longer than this keep Next disabled on step 0.
   */
  private static final int MAX_APP_NAME_LENGTH = 32;
  private static final int DEFAULT_SOX_PORT = 1876;
  private static final String EXT_SAX = ".sax";
  static Lexicon lex = Lexicon.make(NewAppWizard.class);
  static BImage banner = BImage.make(
    BIcon.make(
      BIcon.make("module://icons/x32/newDatabase.png"),
      BIcon.std("sedonaSmall.png")
    )
  );

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  BNiagaraWbShell  shell;
  String      appDirBase;
  /**
   * Index of the step now shown, 0 to 2, on which back() and next() branch.
   */
  int         currentStep;

  // Step 0
  BWidget         step0;
  BTextField      appNameField;
  BTextField      appDirField;

  // Step 1
  BWidget         step1;
  BPasswordFE     adminPass0;
  BPasswordFE     adminPass1;
  BTextField      soxPortField;
  BCheckBox       openAppSaxBox;

  // Step 2
  BWidget         step2;
  BListDropDown   platDD;
  BTextField      deviceNameField;

  SedonaEnv env;
  BTable kitTable;

   /**
    * Toolbar button command that lets the user pick the folder the app file is written to.
    */
   public class Browse extends Command
    {
        BTextField appDir;
        @Override
        public String getText() { return null; }

        @Override
        public BImage getIcon() { return openIcon; }

        @Override
        public CommandArtifact doInvoke()
        {
          if (chooser == null) chooser = BDirectoryChooser.make(getOwner());
          BOrd file = chooser.show();
          System.out.println("Browse.doInvoke():file="+file);
          if (file != null)
          {
              // The chosen directory is taken from the body of the last query in the ord, such as
              // the file query of a local:|file: ord.
              OrdQuery[] q = file.parse();
              System.out.println("q.size="+q.length);
              for ( int i=0; i<q.length; i++) {
                System.out.println("q["+i+"]="+q[i]);
              }
              appDir.setText(q[q.length - 1].getBody());
              // setAppDir strips any file:/ prefix and converts the separators, so appDirBase
              // stays in platform form while the field keeps the raw body.
              NewAppWizard.this.setAppDir(q[q.length - 1].getBody());
              appDir.repaint();
          }
          return null;
        }

        /**
         * owner is the widget the command is bound to, and the first Browse's owner becomes the
         * parent of the shared chooser.
         */
        public Browse(BWidget owner, BTextField appDir) { super(owner, ""); this.appDir = appDir; }
    }
}
