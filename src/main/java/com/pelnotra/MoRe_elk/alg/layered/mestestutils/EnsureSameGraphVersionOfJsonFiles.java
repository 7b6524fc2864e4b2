/*
 * Checks that every file with one extension anywhere under a directory carries the same graph
 * version line. FileCollector gathers matching files recursively, and checkGraphVersion takes the
 * first file's version as the reference and compares each file against it. The first file without
 * a version, or with a different one, becomes an error message naming its absolute path, and null
 * means all files agree. Test runs look for .tson files instead of .json.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Scanner;

public final class EnsureSameGraphVersionOfJsonFiles {


  static class FileCollector {
    String fileExtension;

    FileCollector(String fileExtension) {
      this.fileExtension = fileExtension;
    }

    private List<File> collect (String fullPathToTopDir) {
      File topDir = new File(fullPathToTopDir);
      List<File> fileList = Lists.newArrayList();
      fetchFilesRecursively(topDir, fileList);
      return fileList;
    }

    private void fetchFilesRecursively (File dir, List<File> fileList) {
      File[] files = dir.listFiles();
      // listFiles returns null when dir is not a readable directory, so such entries add nothing.
      if (files == null) return;
      // Matching files of this directory are added before descending, so each parent's files
      // precede those of its subdirectories.
      fileList.addAll(getFilesInDir(dir));
      for (File file: files) {
        if (file.isDirectory()) {
          fetchFilesRecursively(file, fileList);
        }
      }
    }

    private List<File> getFilesInDir (File dir) {
      File[] files = dir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          // Only the file name is lowercased, so the extension must be given in lowercase to match
          // names in any case.
          return name.toLowerCase().endsWith(fileExtension);
        }
      });
      return Lists.newArrayList(files);
    }

  }


  /**
   * A line holding this marker is treated as the version line.
   */
  public static final String IMPORT_VERSION_STRING = "GraphVersionChecksum";
  public static final String NO_VERSION_INFO_ERROR = "File does not have graph version info: ";
  public static final String DIFF_VERSION_INFO_ERROR = "Graph version info of the file differs from that of the previous files: ";


  private EnsureSameGraphVersionOfJsonFiles() {

  }

  /**
   * Defaults to a normal run, which collects .json files.
   */
  public static String getErrorMsgForFileWithDiffVerOrInvalidVer(String fullPathToTopDir) throws FileNotFoundException {
    return getErrorMsgForFileWithDiffVerOrInvalidVer(fullPathToTopDir, false);
  }

  public static String getErrorMsgForFileWithDiffVerOrInvalidVer(String fullPathToTopDir, boolean isTestRun) throws FileNotFoundException {
    List<File> files = getFiles(fullPathToTopDir, isTestRun);
    return checkGraphVersion(files);
  }

  private static List<File> getFiles(String fullPathToTopDir, boolean isTestRun) {
    FileCollector fileCollector = getFileCollector(isTestRun);
    return fileCollector.collect(fullPathToTopDir);
  }

  private static FileCollector getFileCollector(boolean isTestRun) {
    if (isTestRun) {
      return new FileCollector(".tson");
    } else {
      return new FileCollector(".json");
    }
  }

  private static String checkGraphVersion(List<File> files) throws FileNotFoundException {
    // Requires at least one collected file, because get(0) throws IndexOutOfBoundsException on an
    // empty list. The loop checks the first file too, so a missing version there returns
    // NO_VERSION_INFO_ERROR before equals is reached with a null reference.
    String graphVersion = getGraphVersion(files.get(0));
    for (File file: files) {
      if (getGraphVersion(file) == null) return NO_VERSION_INFO_ERROR + file.getAbsolutePath();
      if (!graphVersion.equals(getGraphVersion(file))) return DIFF_VERSION_INFO_ERROR + file.getAbsolutePath();
    }
    return null;
  }

  private static String getGraphVersion(File file) throws FileNotFoundException {
    Scanner sc = new Scanner(file);
    String graphVersion = null;
    // Stops at the first line containing the marker; later marker lines are ignored.
    while (sc.hasNextLine() && graphVersion == null) {
      String line = sc.nextLine();
      if (line.contains(IMPORT_VERSION_STRING)) {
        graphVersion = getGraphVersion(line);
      }
    }
    sc.close();
    return graphVersion;
  }

  private static String getGraphVersion(String line) {
    // Keeps everything from the first colon on, the colon included, so surrounding spacing or a
    // trailing comma count as part of the version; a line with no colon makes substring(-1) throw
    // StringIndexOutOfBoundsException.
    return line.substring(line.indexOf(":"));
  }


}
