/*
 * Edits a username and password and turns them into a credentials digest. doLoadValue lays out
 * username, password and confirm fields, and makes the username editable only when the loaded
 * value's username is empty. doSaveValue checks the name and the confirmation, then stores
 * UserUtil.credentials(user, pwd) as a blob into the same loaded object. The constructor masks
 * both password fields and links every field's textModified event to setModified.
 */
package com.tridium.nsedona.ui.user;

import com.tridium.nsedona.BUsernameAndDigest;
import com.tridium.nsedona.ui.SedonaConst;

import javax.baja.sys.BBlob;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.PasswordRenderer;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import sedona.Component;
import sedona.util.UserUtil;

/**
 * BUsernameAndDigestFE
 */
public class BUsernameAndDigestFE
  extends BWbFieldEditor
  implements SedonaConst
{             
  public Type getType() { return TYPE; }
  
/*                 
   /___   | | (_ 
/____ [] (_ | | )
FIELDS            
*/
  
  BTextField username = new BTextField("");  
  BTextField password = new BTextField("");  
  BTextField confirm = new BTextField("");  
  /**
   * Set by doLoadValue and mutated and returned by doSaveValue, so a load must come before any
   * save.
   */
  BUsernameAndDigest cred;
        
/*                 
   /___   | | ___  
/____ []  | ||   \ 
METHODS           
*/
  
  protected void doLoadValue(BObject obj, Context cx)
    throws Exception
  {
    cred = (BUsernameAndDigest)obj;
    
    // An empty username marks a new user; both branches clear the password fields, since a stored
    // digest can't be shown as a password.
    if (cred.getUsername().length() == 0)
    {                           
      username.setEditable(true);
      username.setText("");
      password.setText("");
      confirm.setText("");
      BGridPane grid = new BGridPane(2);
      grid.add(null, new BLabel(lexUsername, boldFont)); grid.add(null, username);
      grid.add(null, new BLabel(lexPassword, boldFont)); grid.add(null, password);
      grid.add(null, new BLabel(lexConfirm, boldFont)); grid.add(null, confirm);
      setContent(grid);
    }
    else
    {
      username.setEditable(false);
      username.setText(cred.getUsername());
      password.setText("");
      confirm.setText("");
      BGridPane grid = new BGridPane(2);
      grid.add(null, new BLabel(lexUsername, boldFont)); grid.add(null, username);
      grid.add(null, new BLabel(lexPassword, boldFont)); grid.add(null, password);
      grid.add(null, new BLabel(lexConfirm, boldFont)); grid.add(null, confirm);
      setContent(grid);
    }
  }

  protected BObject doSaveValue(BObject out, Context context)
    throws Exception
  {                         
    String user = username.getText();
    String pwd = password.getText();
    String conf = confirm.getText();
    
    // check user
    String error = Component.checkName(user);
    // checkName returns null for a valid name, or else an error key that is appended to
    // "invalidName.".
    if (error != null)
      throw new LocalizableRuntimeException("nsedona", "invalidName."+error, new Object[] {user});
    // Both fields empty count as matching, so an empty password is accepted.
    if (!pwd.equals(conf)) 
      throw new LocalizableRuntimeException("nsedona", "passwordNotConfirmed");
      
    // map to blob
    BBlob credBlob = BBlob.make(UserUtil.credentials(user, pwd));
    cred.setUsername(user);
    cred.setDigest(credBlob);
    return cred;
}

  public BUsernameAndDigestFE()
  {
    password.setRenderer(new PasswordRenderer());
    confirm.setRenderer(new PasswordRenderer());
    password.setAllowCopying(false);
    confirm.setAllowCopying(false); 
    linkTo("lk0", username, BTextField.textModified, setModified);
    linkTo("lk1", password, BTextField.textModified, setModified);
    linkTo("lk2", confirm, BTextField.textModified, setModified);
  }

/*                 
   /___   | | ___  
/____ []  | ||   \ 
INIT              
*/
  
  public static final Type TYPE = Sys.loadType(BUsernameAndDigestFE.class);

                                                                  
}
