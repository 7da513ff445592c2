/*
 * Table of virtual directories, mapping names such as Images, Logs, Fonts and Home to directories.
 * Relative directories are resolved against the server root. getResourcePath turns a request path
 * into a locator. If the first segment names a defined virtual directory, the rest goes under that
 * directory; otherwise the whole path goes under the home root. Path segments are checked before
 * the join so that ".." cannot climb above the chosen root.
 */
package com.gp.image.server;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class IcVDTable extends IcMap{

	public String getLogRoot(){
		return getServerRootRelativePath(_get(Logs).toString());
	}
  public String getServerRootRelativePath(String path){
	// A leading slash or backslash counts as absolute on every platform and is returned unchanged.
	if((path.length() > 0) &&
	   (path.charAt(0) == '/' || path.charAt(0) == '\\'))
	  return path;
	if(new File(path).isAbsolute()) return path;
	try{
		// Falls back to the absolute path when canonical resolution fails with an I/O error.
		path = new File(getServerRoot(), path).getCanonicalPath();
	}
	catch(IOException e){
		path = new File(getServerRoot(), path).getAbsolutePath();
	}
	return path;
  }
    public IcVDTable(){
			// The server root defaults to the working directory; Images and Logs default to
			// directories named after their keys.
			define(Root, new File(".").getAbsolutePath());
			define(Images, Images);
			define(Logs, Logs);
			define(Fonts, "fonts");
			define(Home, "/res/html");
    }
	
  public void checkImageDirectory(){
    mkdir(getImagesRoot());
  }
	public String getServerRoot(){
    return _get(Root).toString();
	}
  public String getHomeRoot(){
    return getServerRootRelativePath(_get(Home).toString());
  }  
  public void define(String p, String s){
    // Backslashes become slashes, so "a\b" is stored as "a/b".
    _put(p,s.replace('\\','/'));
  }

  public void define(String s){
    _defineSingle(s);
  }

  public IcResourceLocator getResourcePath(String _path){
		if(_path.length() == 0) return null;
		// Example: "/Images/a.png" gives vDir "Images". If that key is defined, the root is the
		// images directory and the rest is "a.png". A path with no slash, such as "x.htm", gives a
		// null vDir and resolves under the home root.
		if(_path.charAt(0)== '/') _path = _path.substring(1);
		final int j = _path.indexOf('/');
		String vDir = (j == -1 ? null : _path.substring(0, j));
		String sroot;
		if(vDir != null && _containsKey(vDir)){
			sroot = getServerRootRelativePath(_get(vDir).toString());
			_path = _path.substring(j+1);
		}else{
			sroot = getHomeRoot();
		}
		checkpath(_path);
		String path;
		// Joins root and rest with exactly one separator: "r/" plus "/x" gives "r/x", and "r" plus
		// "x" gives "r/x".
		if(sroot.length() != 0 &&
			(sroot.charAt(sroot.length()-1)== '/'
			  ||
			sroot.charAt(sroot.length()-1)== '\\')){
			if(_path.length()!=0 && _path.charAt(0) == '/'){
				path = sroot+_path.substring(1);
			}else{
				path = sroot+_path;
			}
		}else{
			if(_path.length()!=0 && _path.charAt(0) == '/'){
				path = sroot+_path;
			}else{
				path = sroot+'/'+_path;
			}
		}
		return IcResourceLocator.getResource(path);
	}
	public File getPath(String s){
		return getResourcePath(s).asFile();
	}
	// rejects paths whose ".." segments climb above the starting directory
	private void checkpath(String path){
	    // Example: for "a/../../x", "a" brings the level to 1, ".." to 0, and the next ".." to -1,
	    // which throws. "." segments are skipped.
	    int level = 0;
	    final StringTokenizer st = new StringTokenizer(path, "/\\");
	    while(st.hasMoreTokens()){
	      final String seg = st.nextToken();
	      if(seg.equals(".")) continue;
	      if(seg.equals("..")){
	        --level;
	      }else{
	        ++level;
	      }
	      if(level < 0) throw new RuntimeException("Name "+path+" refers to the non-secure location");
	    }//while
	} 
    
    private String getVDir(String p){
	  if(p.length() == 0) return null;
	  if(p.charAt(0)== '/') p = p.substring(1);
	  final int j = p.indexOf('/');
	  return (j == -1 ? null : p.substring(0, j));
    }
    public String getImagesRoot(){
		return getServerRootRelativePath(_get(Images).toString());
    }
	public String getFontsRoot(){
		return getServerRootRelativePath(_get(Fonts).toString());
	}
    

    public boolean isImageCache(String path){
	  String s;
	  // Case-sensitive: only a first segment exactly equal to "Images" counts.
	  if((s = getVDir(path)) != null && s.equals(Images)) return true;
	  return false;
    }
    
    private void mkdir(String dir){
    	File f = new File(dir);
    	if(!f.exists()){
    		// Creates only the last directory level; a missing parent directory is not created.
    		f.mkdir();
    	}
    }
	public  static final String Images = "Images";
	public  static final String Root = "Root";
	public  static final String Logs = "Logs";
	public static final String Fonts = "Fonts";
	public static final String Home = "Home";
	
}
