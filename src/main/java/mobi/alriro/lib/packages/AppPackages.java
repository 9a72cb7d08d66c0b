/*
 * Holds string constants for a set of Android application package names and the fully qualified
 * class names of their launch activities, plus one lookup that turns a package name into a short
 * label. getAppName compares its argument against the package constants in a fixed chain and
 * returns the matching label, or a default label when nothing matches. The class keeps no state,
 * so the constants and the lookup are used statically without creating an instance.
 */
package mobi.alriro.lib.packages;

public class AppPackages {

	//离开应用的包名和页面path
	public final static String SquareQuickPackage="club.magicphoto.squarequicknew";//squarequick 应用的包名
	/**
	 * Second package id kept alongside SquareQuickPackage; getAppName has no branch for it, so
	 * passing it returns the default label.
	 */
	public final static String SquareQuickNoPro="com.cmstudio.squarequick";//squarequick 应用的包名
	public final static String QuickSquarePackage="club.magicphoto.quicksquare";// quicksquare 应用的包名
	public final static String QuickSquareNewPackage ="mobi.alriro.quicksquarenew";//新版的quicksquare 应用的包名
	public final static String FoodCameraPackage="mobi.alriro.foodcamera";//Food camera应用包名
	public final static String MyCollagePackage="mobi.alriro.mycollage";//MyCollage应用包名
	public final static String CollageQuickPackage="mobi.alriro.collagequick";//quick grid应用包名
	public final static String FotoCollagePackage="mobi.alriro.fotocollage";//photo collage 应用包名
	public final static String PicCollagePackage="mobi.alriro.piccollage";//photo mixer应用包名
	public final static String PixelArtPackage="mobi.alriro.pixelart";//pixel art应用包名
	public final static String FunnyCollagePackage="mobi.alriro.funcollage";//funny collage应用包名
	public final static String CollageMakerPackage="mobi.alriro.collagemaker";//collage maker应用包名
	public final static String VideoCutPackage="mobi.alriro.videomaster";//Video Master应用包名
	public final static String CameraGoPackage="mobi.alriro.bluevcr";//CameraGo应用包名
	public final static String BananaCam = "club.magicphoto.bananacam";//lookme应用包名
	public final static String MyMoviePackage="mobi.alriro.mymovie";//MyMovie应用包名
	public final static String MyRecorderPackage="mobi.alriro.myscreenrecorder";//My Screen Recorder应用包名
	public final static String MagoVideoPackage="com.jalvomex.editoreffect";//MagoVideo应用包名

	//应用的启动页面路径
	public final static String SquareQuickStartPage="mobi.alriro.squarequick.activity.LoadingActivity";//squarequick启动页
	public final static String FotoCollageStartPage="mobi.alriro.fotocollage.activity.HomeActivity";//photo collage启动页
	public final static String PicCollageStartPage="mobi.alriro.piccollage.activity.HomeActivity";//photo mixer启动页
	public final static String PixelArtStartPage="mobi.alriro.pixelart.ui.LoadingActivity";//pixel art启动页
	public final static String MyCollageStartPackage="mobi.alriro.mycollage.activity.HomeActivity";//mycollage启动页
	public final static String QuickSquareStartPackage="mobi.alriro.squarequick.activity.HomeActivity";//quick square启动页
	public final static String CollageMakerStartPackage="mobi.alriro.collagemaker.activity.HomeActivity";//collage maker启动页
	public final static String VideoCutStartPackage="mobi.alriro.videomaster.activity.HomeActivity";//Video Master 启动页
	public final static String CollageQuickStartPage="mobi.alriro.collagequick.activity.HomeActivity";//quick grid启动页
	public final static String MyMovieStartPackage="mobi.alriro.mymovie.activity.HomeActivity";//MyMovie 启动页
	public final static String MagoVideoStartPackage="com.jalvomex.editoreffect.activity.HomeActivity";//MagoVideo启动页
	public final static String MyRecorderStartPackage="mobi.alriro.myscreenrecorder.activity.TemplateActivity";//My Screen Recorder启动页(template页面)
	public final static String BananaCamStartPage="club.magicphoto.bananacam.activity.CameraActivity";//LookMe_camera页面
	public final static String CameraGoStartPackage="mobi.alriro.bluevcr.activity.LoadingActivity";//CameraGo启动页

	public final static String FoodCameraStartPackage="mobi.alriro.foodcamera.activity.LoadingActivity";//Food Camera启动页




	/**
	 * Returns the label of the first package constant equal to packContext. Because equals is
	 * called on the argument, a null packContext throws NullPointerException instead of falling
	 * back. Not every package constant has a branch: SquareQuickNoPro and MyRecorderPackage both
	 * return the default label.
	 */
	public static String getAppName(String packContext){
		// Default label, returned for any unmatched input, including an empty string.
		String  appName= "charmingapps";
		// Matching is exact and case-sensitive; all package constants are distinct strings, so at
		// most one branch can match and the order of the chain does not change the result.
		if(packContext.equals(AppPackages.CollageQuickPackage)){
			appName="quickgrid";
		}else if(packContext.equals(AppPackages.SquareQuickPackage)){
			appName="squarequick";
		}else if(packContext.equals(AppPackages.BananaCam)){
			appName="lookme";
		}else if(packContext.equals(AppPackages.FotoCollagePackage)){
			appName="photocollage";
		}else if(packContext.equals(AppPackages.VideoCutPackage)){
			appName="VideoCut";
		}else if(packContext.equals(AppPackages.QuickSquarePackage)){
			appName="quicksquare";
		}else if(packContext.equals(AppPackages.CollageMakerPackage)){
			appName="collagemaker";
		}else if(packContext.equals(AppPackages.QuickSquareNewPackage)){
			appName="quicksquarenew";
		}else if(packContext.equals(AppPackages.PicCollagePackage)){
			appName="photomixer";
		}else if(packContext.equals(AppPackages.PixelArtPackage)){
			appName="pixelart";
		}else if(packContext.equals(AppPackages.CameraGoPackage)){
			appName="CameraGo";
		}else if(packContext.equals(AppPackages.MyMoviePackage)){
			appName="MyMovie";
		}else if(packContext.equals(AppPackages.FoodCameraPackage)){
			appName="FoodCam";
		}else if(packContext.equals(AppPackages.MyCollagePackage)){
			appName="MyCollage";
		}else if(packContext.equals(AppPackages.FunnyCollagePackage)){
			appName="FunnyCollage";
		}else if(packContext.equals(AppPackages.MagoVideoPackage)){
			appName="MagoVideo";
		}
		return appName;
	}
}
