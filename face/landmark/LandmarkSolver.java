package face.landmark;
import android.graphics.PointF;
import java.util.ArrayList;
public class LandmarkSolver {
  public static class LandmarkGroup { ArrayList<Integer> indices = new ArrayList<>(); public ArrayList<Integer> getIndices(){return indices;} }
  ArrayList<LandmarkGroup> groups = new ArrayList<>(); float[] vertices = new float[0];
  public ArrayList<LandmarkGroup> getGroups(){return groups;}
  public float[] getVertices(){return vertices;}
  public void solve(ArrayList<PointF> pts, int w, int h) throws solver.SolverException {}
}
