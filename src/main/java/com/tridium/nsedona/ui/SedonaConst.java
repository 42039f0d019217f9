/*
 * Constants shared by the nsedona UI, held in an interface so implementing classes can use them
 * without qualification. Every value is computed once when the interface is initialized: the
 * "nsedona" lexicon, two brushes, the theme's bold font, icons loaded from module paths, and
 * lexicon strings read through that lexicon. Since they are read only then, later theme or lexicon
 * changes do not reach these values.
 */
package com.tridium.nsedona.ui;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.util.Lexicon;

public interface SedonaConst
{
  /** Lexicon database. */
  Lexicon lex = Lexicon.make("nsedona");
  
  /** Themed brushes, fonts, and other constants.  */
  BBrush dropDownBg = BBrush.make("#ccf");
  /**
   * Colors are given as short hex strings, in the same form as the background brush.
   */
  BBrush dropDownFg = BBrush.make("#669");
  /**
   * Captured from the theme at initialization, so a later theme change is not reflected here.
   */
  BFont  boldFont = Theme.widget().getBoldText();

  /** Icons. */
  BImage appIcon = BImage.make("module://nsedona/com/tridium/nsedona/ui/icons/saxFile.png");
  /**
   * The application icon and the check icons come from this module's own icon folder; the rest
   * come from the shared icons module.
   */
  BImage checkGreen = BImage.make("module://nsedona/com/tridium/nsedona/ui/icons/checkGreen.png");
  BImage checkGrey = BImage.make("module://nsedona/com/tridium/nsedona/ui/icons/checkGrey.png");
  BImage databaseIcon = BImage.make("module://icons/x16/database.png");
  BImage failedIcon = BImage.make("module://icons/x16/job/failed.png");
  BImage falseIcon = BImage.make("module://icons/x16/shapes/circleRed.png");
  BImage kitIcon = BImage.make("module://icons/x16/module.png");
  BImage platIcon = BImage.make("module://icons/x16/platform.png");
  BImage successIcon = BImage.make("module://icons/x16/job/success.png");
  BImage trueIcon = BImage.make("module://icons/x16/shapes/circleGreen.png");
  BImage userIcon = BImage.make("module://icons/x16/user.png");
  BImage warningIcon = BImage.make("module://icons/x16/warning.png");
  
  /** Cached lexicons. */
  String lexAdmin = lex.getText("admin");
  /**
   * Each key is looked up once in the "nsedona" lexicon, so callers reuse the cached text.
   */
  String lexCanProvApp = lex.getText("canProvApp");
  String lexCanProvKits = lex.getText("canProvKits");
  String lexCanProvSvm = lex.getText("canProvSvm");
  String lexCannotAddUser = lex.getText("cannotAddUser");
  String lexConfirm = lex.getText("confirm");
  String lexGroup = lex.getText("group");
  String lexGroupPermissions = lex.getText("groupPermissions");
  String lexGroups = lex.getText("groups");
  String lexInvoke = lex.getText("invoke");
  String lexOperator = lex.getText("operator");
  String lexPassword = lex.getText("password");
  String lexPermissions = lex.getText("permissions");
  String lexProvPermissions = lex.getText("provPermissions");
  String lexRead = lex.getText("read");
  String lexUserManager = lex.getText("userManager");
  String lexUsername = lex.getText("username");
  String lexUser = lex.getText("user");
  String lexUsers = lex.getText("users");
  String lexWrite = lex.getText("write");  
}
