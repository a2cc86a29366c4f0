/*
 * Holds int constants for view ids in two forms: fixed numeric literals, and fields that copy
 * their values from the generated R.id class.
 */
package app.attrs;

import jp.quameto.anitrip.R;

/**
 * Resource ids, named by their value.
 */
public final class ResourceIds {

  /**
   * These are compile-time constants, so Java inlines them into every class that reads them; they
   * do not follow later changes to generated resource ids unless edited by hand.
   */
  public static final int ID_7F090121 = 2131296545;
  public static final int ID_7F09012A = 2131296554;
  public static final int ID_7F09012B = 2131296555;
  public static final int ID_7F09012C = 2131296556;
  public static final int ID_7F090138 = 2131296568;
  public static final int ID_7F09014C = 2131296588;
  public static final int ID_7F09014D = 2131296589;
  public static final int ID_7F09014E = 2131296590;
  public static final int ID_7F09014F = 2131296591;
  public static final int ID_7F09015A = 2131296602;
  public static final int ID_7F09015C = 2131296604;
  public static final int ID_7F09016C = 2131296620;
  public static final int ID_7F09017C = 2131296636;
  public static final int ID_7F09018D = 2131296653;
  public static final int ID_7F09018E = 2131296654;
  public static final int ID_7F0901A2 = 2131296674;
  public static final int ID_7F0901A7 = 2131296679;
  public static final int ID_7F0901A8 = 2131296680;
  public static final int ID_7F0901AF = 2131296687;
  public static final int ID_7F0901CD = 2131296717;
  public static final int ID_7F0901CF = 2131296719;
  public static final int ID_7F090200 = 2131296768;
  public static final int ID_7F090208 = 2131296776;
  public static final int ID_7F090209 = 2131296777;
  public static final int ID_7F09021D = 2131296797;
  public static final int ID_7F090225 = 2131296805;

  public static final int ID_7F090053 = 2131296339;
  public static final int ID_7F090054 = 2131296340;
  public static final int ID_7F090057 = 2131296343;
  public static final int ID_7F090058 = 2131296344;
  public static final int ID_7F090059 = 2131296345;
  public static final int ID_7F090062 = 2131296354;
  public static final int ID_7F09008F = 2131296399;
  public static final int ID_7F090090 = 2131296400;
  public static final int ID_7F0900A4 = 2131296420;
  public static final int ID_7F0900B2 = 2131296434;
  public static final int ID_7F0900B4 = 2131296436;
  public static final int ID_7F0900B5 = 2131296437;
  public static final int ID_7F0900B6 = 2131296438;
  public static final int ID_7F0900B7 = 2131296439;
  public static final int ID_7F0900B8 = 2131296440;
  public static final int ID_7F0900B9 = 2131296441;
  public static final int ID_7F0900BC = 2131296444;
  public static final int ID_7F0900CB = 2131296459;
  public static final int ID_7F0900DC = 2131296476;
  public static final int ID_7F0900E4 = 2131296484;
  public static final int ID_7F0900E5 = 2131296485;
  public static final int ID_7F0900EB = 2131296491;
  public static final int ID_7F0900EC = 2131296492;
  public static final int ID_7F0900FF = 2131296511;
  public static final int ID_7F090100 = 2131296512;
  public static final int ID_7F090101 = 2131296513;

  public static final int ID_7F0902EE = 2131297006;
  public static final int ID_7F0902F7 = 2131297015;
  public static final int ID_7F0902F8 = 2131297016;
  public static final int ID_7F0902F9 = 2131297017;
  public static final int ID_7F0902FA = 2131297018;
  public static final int ID_7F0902FB = 2131297019;
  public static final int ID_7F0902FC = 2131297020;
  public static final int ID_7F090337 = 2131297079;
  public static final int ID_7F090363 = 2131297123;
  public static final int ID_7F090365 = 2131297125;
  public static final int ID_7F09036D = 2131297133;
  public static final int ID_7F09036F = 2131297135;
  public static final int ID_7F090370 = 2131297136;
  public static final int ID_7F090371 = 2131297137;
  public static final int ID_7F090373 = 2131297139;
  public static final int ID_7F090374 = 2131297140;
  public static final int ID_7F090375 = 2131297141;
  public static final int ID_7F090378 = 2131297144;
  public static final int ID_7F09037A = 2131297146;
  public static final int ID_7F09037D = 2131297149;
  public static final int ID_7F090390 = 2131297168;
  public static final int ID_7F09039D = 2131297181;
  public static final int ID_7F09039E = 2131297182;
  public static final int ID_7F09039F = 2131297183;
  public static final int ID_7F0903A2 = 2131297186;
  public static final int ID_7F0903C9 = 2131297225;

  public static final int ID_7F09022B = 2131296811;
  public static final int ID_7F0903CA = 2131297226;
  public static final int ID_7F09025E = 2131296862;
  public static final int ID_7F0903CB = 2131297227;
  public static final int ID_7F09025F = 2131296863;
  public static final int ID_7F0903D1 = 2131297233;
  public static final int ID_7F090263 = 2131296867;
  public static final int ID_7F0903D6 = 2131297238;
  public static final int ID_7F090268 = 2131296872;
  public static final int ID_7F0903DC = 2131297244;
  public static final int ID_7F090269 = 2131296873;
  public static final int ID_7F0903E9 = 2131297257;
  public static final int ID_7F09026F = 2131296879;
  public static final int ID_7F0903EA = 2131297258;
  public static final int ID_7F090270 = 2131296880;
  public static final int ID_7F0903EB = 2131297259;
  public static final int ID_7F090271 = 2131296881;
  public static final int ID_7F0903EF = 2131297263;
  public static final int ID_7F090285 = 2131296901;
  public static final int ID_7F0903F3 = 2131297267;
  public static final int ID_7F09028E = 2131296910;
  public static final int ID_7F0903F6 = 2131297270;
  public static final int ID_7F0902A7 = 2131296935;
  public static final int ID_7F0902AB = 2131296939;
  public static final int ID_7F0902C0 = 2131296960;
  public static final int ID_7F0902DF = 2131296991;
  public static final int ID_7F0902E0 = 2131296992;
  public static final int ID_7F0902E1 = 2131296993;
  public static final int ID_7F0902E3 = 2131296995;
  public static final int ID_7F0902E4 = 2131296996;
  public static final int ID_7F0902E5 = 2131296997;
  public static final int ID_7F0902E6 = 2131296998;
  public static final int ID_7F0902E7 = 2131296999;
  public static final int ID_7F0902E8 = 2131297000;
  public static final int ID_7F0902E9 = 2131297001;
  public static final int ID_7F0902EA = 2131297002;
  public static final int ID_7F0902EC = 2131297004;

  /**
   * The ids the code reads by name; each is the R.id of the same name.
   */
  public static final int addressPartitionView = R.id.addressPartitionView;
  /**
   * Unlike the literals above, these take their values from R.id, so they match the resources of
   * the same build.
   */
  public static final int addressTextView = R.id.addressTextView;
  public static final int checkinButtonView = R.id.checkinButtonView;
  public static final int closeButton = R.id.closeButton;
  public static final int coinHelpButton = R.id.coinHelpButton;
  public static final int coinHistoryRecyclerView = R.id.coinHistoryRecyclerView;
  public static final int coinTextView = R.id.coinTextView;
  public static final int coinTitleTextView = R.id.coinTitleTextView;
  public static final int commentTextView = R.id.commentTextView;
  public static final int dateTextView = R.id.dateTextView;
  public static final int descriptionTextView = R.id.descriptionTextView;
  public static final int detailAddressLinearLayout = R.id.detailAddressLinearLayout;
  public static final int errorOverlay = R.id.errorOverlay;
  public static final int errorOverlayMessage = R.id.errorOverlayMessage;
  public static final int errorOverlayMessageTextView = R.id.errorOverlayMessageTextView;
  public static final int errorOverlayRetryButton = R.id.errorOverlayRetryButton;
  public static final int errorOverlayText = R.id.errorOverlayText;
  public static final int expirationCloseButton = R.id.expirationCloseButton;
  public static final int expirationDateText = R.id.expirationDateText;
  public static final int expirationListTextView = R.id.expirationListTextView;
  public static final int freeCoinProgressBar = R.id.freeCoinProgressBar;
  public static final int freeCoinTextView = R.id.freeCoinTextView;
  public static final int freeCoinTitleTextView = R.id.freeCoinTitleTextView;
  public static final int historyListTextView = R.id.historyListTextView;
  public static final int imageView = R.id.imageView;
  public static final int laterButton = R.id.laterButton;
  public static final int linkHeader = R.id.linkHeader;
  public static final int logoImageView = R.id.logoImageView;
  public static final int nameTextView = R.id.nameTextView;
  public static final int nearExpirationDateLayout = R.id.nearExpirationDateLayout;
  public static final int nearExpirationDateTextView = R.id.nearExpirationDateTextView;
  public static final int noButton = R.id.noButton;
  public static final int noContentsTextView = R.id.noContentsTextView;
  public static final int notificationButtonsLinearLayout = R.id.notificationButtonsLinearLayout;
  public static final int presentsLinearLayout = R.id.presentsLinearLayout;
  public static final int presentsTextView = R.id.presentsTextView;
  public static final int priceTextView = R.id.priceTextView;
  public static final int progressOverlay = R.id.progressOverlay;
  public static final int purchaseCoinProgressBar = R.id.purchaseCoinProgressBar;
  public static final int purchaseCoinTextView = R.id.purchaseCoinTextView;
  public static final int purchaseListTextView = R.id.purchaseListTextView;
  public static final int recyclerView = R.id.recyclerView;
  public static final int sceneImageView = R.id.sceneImageView;
  public static final int sceneTextView = R.id.sceneTextView;
  public static final int sortRadioGroup = R.id.sortRadioGroup;
  public static final int stickyHeaderTitle = R.id.stickyHeaderTitle;
  public static final int thumbnailImageView = R.id.thumbnailImageView;
  public static final int titleArea = R.id.titleArea;
  public static final int titleBanner = R.id.titleBanner;
  public static final int titleFavoriteIcon = R.id.titleFavoriteIcon;
  public static final int titleName = R.id.titleName;
  public static final int titleProgress = R.id.titleProgress;
  public static final int titleProgressBar = R.id.titleProgressBar;
  public static final int titleProgressText = R.id.titleProgressText;
  public static final int titleSpotButton = R.id.titleSpotButton;
  public static final int toolbar = R.id.toolbar;
  public static final int totalCoinProgressBar = R.id.totalCoinProgressBar;
  public static final int totalCoinTextView = R.id.totalCoinTextView;
  public static final int tourFinishedTextView = R.id.tourFinishedTextView;
  public static final int userCoinButton = R.id.userCoinButton;
  public static final int userIconImageView = R.id.userIconImageView;
  public static final int userNameTextView = R.id.userNameTextView;
  public static final int webTitleTextView = R.id.webTitleTextView;
  public static final int yesButton = R.id.yesButton;
}
