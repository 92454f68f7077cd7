// Stand-in for the Unity engine's UnityPlayer: a message to a game object is printed as one line on stdout.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
