package kr.co.sysavan.hogistaradventure_android_googlemarket.resources;

public final class R {
   private R() {
   }

   public static final class drawable {
      public static final int app_noti = 2131165279;

      private drawable() {
      }
   }

   public static final class color {
      public static final int defaultNotificationColor = 2131034212;

      private color() {
      }
   }

   public static final class xml {
      public static final int network_security_config = 2131886082;

      private xml() {
      }
   }
}
