/*
 * Holds every user-facing text of the app as a public, mutable String field with an English
 * default, grouped by name prefix into areas such as util, report, login, feed, error, findTrain,
 * createReport, createAccount, resetPassword, settings and reportDetails. The class is
 * Serializable and its fields are neither private nor final, so a whole instance can be stored or
 * passed along, and any single field can be overwritten with other wording while the rest keep
 * their defaults. A few values are templates with markers for substitution, and some sentences are
 * split across several fields meant to be shown together.
 */
package uk.co.lorsalin.eyewitness.util.model;

import java.io.Serializable;

/**
 * Field initializers run on every construction, so a new instance always starts with the full
 * English set and every field holds a string at that point.
 */
public class Translation implements Serializable {
  /**
   * The util group covers texts shared across screens: quit prompts, yes/no confirmations, update
   * notices and generic buttons such as Retry, Close, OK and Cancel.
   */
  public String utilPressBackToQuit = "Press back again to quit";
  public String utilQuitDialogMessage = "Want to quit the application?";
  public String utilYes = "Yes";
  public String utilNo = "No";
  public String utilAreYouSure = "Are you sure?";
  public String utilLoginRequired = "You have to login to continue";
  public String utilUpdateHeader = "Update available";
  /**
   * utilUpdateForce and utilUpdate are alternative bodies under utilUpdateHeader: the first states
   * the download is required, the second asks.
   */
  public String utilUpdateForce = "Update available. You are required to download this update.";
  public String utilUpdate = "Update available, do you want to download it now?";
  /**
   * These two are short store names for labelling a download choice, one per store.
   */
  public String utilUpdateGooglePlayText = "Google play";
  public String utilUpdateAppStoreText = "App Store";
  public String utilLoading = "Loading....";
  public String utilRetry = "Retry";
  public String utilClose = "Close";
  public String utilOk = "OK";
  public String utilCancel = "Cancel";
  public String utilNewInVersion = "New in this version";
  /**
   * Singular and plural forms come in pairs so a count can take the matching word, e.g. 1 with
   * utilSupporter and 3 with utilSupporters.
   */
  public String utilSupporter = "supporter";
  public String utilSupporters = "supporters";
  public String utilBadge = "badge";
  public String utilBadges = "badges";
  /**
   * The defaults of utilSupport and utilSupported repeat those of feedItemSupportButtonUnchecked
   * and feedItemSupportButtonChecked, but they are separate fields, so changing one pair leaves
   * the other as it is.
   */
  public String utilSupport = "Support";
  public String utilSupported = "Supported";
  public String utilUnSupported = "Un supported";
  public String utilImageChooserDialogTitle = "Pick a photo";
  public String utilNearestStation = "Nearest station";
  public String sessionExpiredAlertTitle = "Your session has expired";
  /**
   * reportStatus values label the states a report can be in; reportReportType separates problems
   * from good deeds, while reportType separates station reports from train reports.
   */
  public String reportStatusAssigned = "Assigned";
  public String reportStatusScheduled = "Scheduled";
  public String reportStatusFixed = "Fixed";
  public String reportStatusGoodJob = "Good Job";
  public String reportStatusViolation = "Violated terms of service";
  public String reportStatusCustomer = "Customer support";
  public String reportReportTypeProblem = "Problem";
  public String reportReportTypeGoodDeed = "Good deed";
  public String reportTypeStation = "Station";
  public String reportTypeTrain = "Train";
  /**
   * loginTitle has the same default as utilLoginRequired, yet the two are independent; the
   * loginTitle variants below name the reason a login is asked for.
   */
  public String loginTitle = "You have to login to continue";
  public String loginHintEmail = "Email";
  public String loginHintPassword = "Password";
  public String loginLoginButton = "Log in";
  public String loginForgotPasswordButton = "Forgot password?";
  public String loginTitleCreateReport = "Login to create report";
  public String loginTitleMyReports = "Login to access my reports";
  public String loginFailTitle = "Login failed";
  public String loginFailMessage = "Please check your email and password";
  public String loginFailButton = "OK";
  /**
   * This text has no trailing punctuation, so it reads as a prefix that is followed by who the
   * user is.
   */
  public String loginSuccessMessage = "Logged in as";
  public String loginSuccessButton = "OK";
  public String loginCreateAccountButton = "Create account";
  public String loginTitleSupport = "Login to support / un-support report";
  public String termsTitle = "Terms and condition";
  public String myFeedTermsOfServiceWarningMessage = "";
  public String myFeedCustomerServiceWarningMessage = "";
  public String privacyTitle = "Privacy";
  public String feedSearchHint = "Find station";
  public String feedSearchNoStationsFound = "There is no station by that name";
  public String feedCurrentStationPlaceholder = "Choose a station";
  public String feedPullToRefresh = "Pull to refresh";
  public String feedFilterPopupTitle = "Filter your feed";
  public String feedFilterPopupApplyButton = "Filter";
  public String feedFilterPopupTrains = "Show trains";
  /**
   * The embedded \n splits the text into two lines wherever line breaks are honoured.
   */
  public String feedEmptyBackgroundText = "There are no reports nearby.\nTry searching for a specific station.";
  public String feedItemSupportButtonUnchecked = "Support";
  public String feedItemSupportButtonChecked = "Supported";
  public String feedTabsFeedButton = "Feed";
  public String feedTabsMyReportsButton = "My reports";
  public String feedTabsMakeAReportButton = "Make a report";
  /**
   * General failure texts come first; in the errorAlert fields, the suffixes 404, 500, 412 and 401
   * are HTTP status codes with wording to match.
   */
  public String errorRandomErrorAlertText = "An error occured";
  public String errorConnectionAlertText = "An error occured. Please check your internet connection and try again";
  public String errorImageNotLoaded = "Error loading image.";
  public String errorAlert404 = "Not found";
  public String errorAlert500 = "Couldn't complete action";
  public String errorAlert412 = "Invalid or missing data";
  public String errorAlert401 = "User not authorized";
  public String errorAlert445 = "User don't have permission to this action";
  /**
   * These are counterparts: supporting a report twice and unsupporting it twice.
   */
  public String errorAlertAlreadySupported = "Already supported!";
  public String errorAlertUnAlreadySupported = "Already unsupported";
  public String errorNoConnectionHeader = "No internet connection";
  public String findTrainTitle = "Find Train";
  public String findTrainHintDeparture = "From station (departure)";
  public String findTrainHintDestination = "To station (destination)";
  public String findTrainNoResults = "No services between these stations has been found";
  public String findTrainOnTime = "On time";
  public String findTrainExpected = "Expected";
  public String createReportTitle = "Make report";
  public String createReportSearchStationHint = "Find station";
  public String createReportSearchTrainHint = "Find train";
  public String createReportCarriageHint = "Carriage number";
  public String createReportChooseCategoryTitle = "Choose report category";
  public String createReportChooseTypeTitle = "Choose report type";
  public String createReportChooseTypeHeader = "Choose report type";
  public String createReportTypeStationTab = "Station report";
  public String createReportTypeTrainTab = "Train report";
  /**
   * Three texts belong to finding a train from a journey: the button label, an offline hint and
   * the offline alert title.
   */
  public String createReportFindTrainFromJourney = "Find train from journey";
  public String createReportFindTrainFromJourneyNoConnection = "Please go online to find journey";
  public String createReportFindTrainFromJourneyNoConnectionAlertTitle = "You have to have internet connection in order to find train journey";
  public String createReportFillOutInstructionsHeader = "Fill out the information below:";
  public String createReportAddImagesInstructionsHeader = "Add images to your report";
  public String createReportDescriptionHint = "Enter description here";
  public String createReportSubmitButton = "Submit";
  public String createReportSuccessMessage = "Report sent";
  /**
   * The literals are joined at compile time into one constant; each piece keeps its own trailing
   * space so words don't run together.
   */
  public String createReportSuccessLongMessage = "We'll keep you updated with the latest status by " +
      "sending automatic notifications to your device. In the meantime, why not show some " +
      "support for other reports on your feed. Tap Support to highlight the issues that " +
      "matter the most to you.";
  public String createReportExitWarning = "Are you sure you want to go back and loose your report.";
  /**
   * The limit of 5 exists only in this text, so a change to the real image limit needs this string
   * changed as well.
   */
  public String createReportMaxFiveImagesAlertTitle = "You can max add 5 images to an report";
  public String createReportImageFromCamera = "Take a picture";
  public String createReportImageFromLibrary = "Select photo from library";
  public String createReportOfflineReportCreateSuccessMessage = "Report saved and will be uploaded when connection is back";
  public String createReportRemoveImageDialogTitle = "Remove this image from your report?";
  public String createAccountTitle = "Create account";
  public String createAccountHintName = "Name";
  public String createAccountHintSurname = "Surname";
  public String createAccountHintEmail = "E-mail address";
  public String createAccountHintAddress = "Address";
  public String createAccountHintCity = "City";
  public String createAccountHintPostcode = "Postcode";
  public String createAccountHintPassword = "Password";
  public String createAccountHintPasswordRepeat = "Repeat password";
  public String createAccountSignupButton = "Sign up";
  /**
   * Read in order, createAccountPolicyHeader, createAccountPolicyLinkText,
   * createAccountTermsHeader and createAccountTermsLinkText form "By clicking Sign Up, you agree
   * with our Privacy Policy and to our Terms and Conditions", and the two Weblink fields give the
   * targets for the two link texts.
   */
  public String createAccountPolicyHeader = "By clicking Sign Up, you agree with our";
  public String createAccountPolicyLinkText = "Privacy Policy";
  public String createAccountPolicyWeblink = "http://www.operator.example/privacy-cookie-policy";
  public String createAccountTermsHeader = "and to our";
  public String createAccountTermsLinkText = "Terms and Conditions";
  public String createAccountTermsWeblink = "http://www.operator.example/terms-conditions";
  /**
   * The 6 to 10 range lives only in this message; any length check on the password is separate and
   * must agree with it.
   */
  public String createAccountPasswordLimitExceeded = "You password must be between 6 and 10 letters";
  public String createAccountErrorEmailInvalid = "Invalid E-mail address";
  public String createAccountErrorEmailAlreadyTakenDialogTitle = "Error";
  /**
   * The literal marker [email] is there to be replaced with the rejected address before the
   * message is shown.
   */
  public String createAccountErrorDialogEmailAlreadyTakenMessage = "The email [email] has already been taken.";
  public String createAccountErrorEmailAlreadyTakenDismissButton = "OK";
  public String createAccountSuccessDialogTitle = "Success";
  public String createAccountSuccessDialogMessage = "Your user has been created.";
  public String createAccountSuccessDialogDismissButton = "OK";
  public String resetPasswordTitle = "Reset your password";
  /**
   * Escaped quotes keep "My Account" quoted inside the joined constant.
   */
  public String resetPasswordMessage = "Enter your registered email address to receive an " +
      "email with a temporary password for your account. You can change your password at any time by " +
      "visiting operator.example and clicking \"My Account\".";
  public String resetPasswordHintEmail = "Email";
  public String resetPasswordResetButton = "Reset";
  public String resetPasswordSuccessMessage = "A new password has been sent to your e-mail";
  /**
   * Notification texts: a title for an earned badge, and two in-app questions asking whether to
   * open the report or the badge that a notification points to.
   */
  public String pushNotificationAndroidBagdeEarnedTitle = "You've earned a badge!";
  public String pushNotificationInAppTitleOpenReport = "Would you like to open the report?";
  public String pushNotificationInAppTitleOpenBagde = "Would you like to open the badge?";
  public String badgesTitle = "My Badges";
  public String settingsTitle = "Settings";
  public String settingsResetPassword = "Reset password";
  public String settingsLogout = "Log out";
  public String settingsLogoutDialogTitle = "Are you sure you want to logout?";
  /**
   * The <linktext> marker is meant to be replaced by settingsDisableAccountLinkText, which turns
   * the sentence into "Tap here to permanently delete ...".
   */
  public String settingsDisableAccount = "<linktext> to permanently delete your Snapp It account and data. Note that this does not delete your operator.example account.";
  public String settingsDisableAccountLinkText = "Tap here";
  public String settingsDisableAcountDialogTitle = "Are you sure?";
  public String settingsDisableAcountDialogMessage = "Your account will be disabled until you log in next time.";
  public String countriesTitle = "Pick country";
  public String reportDetailsDeleteDialogTitle = "Are you sure you want to delete your post?";
  public String reportDetailsDeleteDialogConfirmButton = "Delete";
  public String reportDetailsDeleteCompleted = "Report deleted";
  public String reportDetailsChangeStatusTitle = "Change status";
  public String reportDetailsStatusHasBeenUpdatedMessage = "Report status has been updated";
  public String reportDetailsFilterUpdateButton = "Update report status";
  public String reportDetailsReportBtn = "Report post";
  public String reportDetailsHiddenDescription = "Placeholder for hidden text";
  /**
   * The <report_id> marker appears in both subject and body, so both need the same substitution;
   * reportDetailsMailRecipent is the address the mail is sent to.
   */
  public String reportDetailsMailSubject = "Reported post with id: <report_id>";
  public String reportDetailsMailBody = "Hi, I would like to report post with <report_id>. ";
  public String reportDetailsMailRecipent = "report@operator.example";
}
