package face.landmark;
public class FaceData extends LandmarkSolver {}
