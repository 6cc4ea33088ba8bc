package jp.co.welratro.application.aerialcamera; public class AerialCameraPoint {}
