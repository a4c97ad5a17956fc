package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 2130968629;
    public static final int backgroundColor = 2130968654;
    public static final int cameraBearing = 2130968744;
    public static final int cameraMaxZoomPreference = 2130968745;
    public static final int cameraMinZoomPreference = 2130968746;
    public static final int cameraTargetLat = 2130968747;
    public static final int cameraTargetLng = 2130968748;
    public static final int cameraTilt = 2130968749;
    public static final int cameraZoom = 2130968750;
    public static final int latLngBoundsNorthEastLatitude = 2130969333;
    public static final int latLngBoundsNorthEastLongitude = 2130969334;
    public static final int latLngBoundsSouthWestLatitude = 2130969335;
    public static final int latLngBoundsSouthWestLongitude = 2130969336;
    public static final int liteMode = 2130969457;
    public static final int mapColorScheme = 2130969463;
    public static final int mapId = 2130969464;
    public static final int mapType = 2130969465;
    public static final int uiCompass = 2130970056;
    public static final int uiMapToolbar = 2130970057;
    public static final int uiRotateGestures = 2130970058;
    public static final int uiScrollGestures = 2130970059;
    public static final int uiScrollGesturesDuringRotateOrZoom = 2130970060;
    public static final int uiTiltGestures = 2130970061;
    public static final int uiZoomControls = 2130970062;
    public static final int uiZoomGestures = 2130970063;
    public static final int useViewLifecycle = 2130970068;
    public static final int zOrderOnTop = 2130970107;

    private attr() {}
  }

  public static final class id {
    public static final int dark = 2131362862;
    public static final int follow_system = 2131363025;
    public static final int hybrid = 2131363097;
    public static final int light = 2131363235;
    public static final int none = 2131363367;
    public static final int normal = 2131363368;
    public static final int satellite = 2131363545;
    public static final int terrain = 2131363754;

    private id() {}
  }

  public static final class styleable {
    public static final int[] MapAttrs = {
      2130968629, 2130968654, 2130968744, 2130968745, 2130968746,
      2130968747, 2130968748, 2130968749, 2130968750, 2130969333,
      2130969334, 2130969335, 2130969336, 2130969457, 2130969463,
      2130969464, 2130969465, 2130970056, 2130970057, 2130970058,
      2130970059, 2130970060, 2130970061, 2130970062, 2130970063,
      2130970068, 2130970107
    };

    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_backgroundColor = 1;

    public static final int MapAttrs_cameraBearing = 2;

    public static final int MapAttrs_cameraMaxZoomPreference = 3;

    public static final int MapAttrs_cameraMinZoomPreference = 4;

    public static final int MapAttrs_cameraTargetLat = 5;

    public static final int MapAttrs_cameraTargetLng = 6;

    public static final int MapAttrs_cameraTilt = 7;

    public static final int MapAttrs_cameraZoom = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

    public static final int MapAttrs_liteMode = 13;

    public static final int MapAttrs_mapColorScheme = 14;

    public static final int MapAttrs_mapId = 15;

    public static final int MapAttrs_mapType = 16;

    public static final int MapAttrs_uiCompass = 17;

    public static final int MapAttrs_uiMapToolbar = 18;

    public static final int MapAttrs_uiRotateGestures = 19;

    public static final int MapAttrs_uiScrollGestures = 20;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;

    public static final int MapAttrs_uiTiltGestures = 22;

    public static final int MapAttrs_uiZoomControls = 23;

    public static final int MapAttrs_uiZoomGestures = 24;

    public static final int MapAttrs_useViewLifecycle = 25;

    public static final int MapAttrs_zOrderOnTop = 26;

    private styleable() {}
  }
}
