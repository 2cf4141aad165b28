package app.math;

import contour.ExpressionParser2;
import contour.ExpressionParser3;
import exact.RealNumber;

public abstract class DistributionMath {
	/**
	 * Builds a flat vertex array for the height grid: each cell becomes two triangles, nine floats
	 * each, with the height in the third slot of every vertex. Each thread fills only rows
	 * startRow up to endRow, so several threads can share one vertices array as long as their row
	 * ranges do not overlap. The array needs 18*gridSize*gridSize floats, and heightGrid needs
	 * gridSize+1 entries in both dimensions because the cell corners at y+1 and x+1 are read.
	 */
	public static class TriangleMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public TriangleMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			// Grid step in the range -1..1. For example, gridSize 4 gives 0.5, so the corners fall
			// at -1, -0.5, 0, 0.5 and 1.
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				// each grid cell becomes two triangles of three (x, y, z) vertices: 18 floats
				for (int y = 0;y<this.gridSize;y++)
				{
					
					// The first triangle uses corners (y,x), (y+1,x) and (y,x+1). The second uses
					// (y+1,x), (y+1,x+1) and (y,x+1), so the two share the cell's diagonal.
					// Changing this order flips the winding, and with it the normals computed from
					// these vertices.
					this.vertices[x*18*(this.gridSize)+18*y+0] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+1] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+2] = (float)heightGrid[y][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+4] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+5] = (float)heightGrid[y+1][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+7] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+8] = (float)heightGrid[y][x+1];
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+10] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+11] = (float)heightGrid[y+1][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+13] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+14] = (float)heightGrid[y+1][x+1];
					
					this.vertices[x*18*(this.gridSize)+18*y+15] =  -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+16] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+17] = (float)heightGrid[y][x+1];
					
					
				}
				// The stop flag is checked only after a whole row, so a stop request takes effect
				// at the next row boundary.
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Samples a two-valued function over a grid and writes both values into output[0] and
	 * output[1], each scaled so that rangeMin..rangeMax maps to -1..1. Both ends are inclusive: i
	 * runs through endIndex and j through sampleCount, so each output plane needs at least
	 * endIndex+1 by sampleCount+1 entries.
	 */
	public static class ComplexMapSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser2 evaluator;
		double xOrigin;
		double yOrigin;
		double yStep;
		int startIndex;
		int endIndex;
		double xStep;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][][] output;
		boolean polar;
		public ComplexMapSampler(ExpressionParser2 evaluator,double xOrigin,double xStep,double yOrigin,double yStep,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][][] output,boolean polar)
		{
			this.evaluator = evaluator;
			this.xOrigin = xOrigin;
			this.yOrigin = yOrigin;
			this.yStep = yStep;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.xStep = xStep;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
			this.polar = polar;
		}
		public void run()
		{
			// For example, rangeMin -2 and rangeMax 2 give a scale of 0.5, so a value of 2 maps to
			// 1 and -2 maps to -1. If rangeMin equals rangeMax, the scale is infinite.
			double scale = 2/(rangeMax-rangeMin);
			// One scratch pair is reused for every sample. evaluateInto writes the two results
			// into x[0] and x[1].
			double[] x = new double[2];
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					this.evaluator.root.evaluateInto(
							this.xOrigin+(double)(i)*xStep,this.yOrigin+(double)(j)*this.yStep,0,x
							);
					double first;
					double second;
					if (polar)
					{
						// In polar mode the pair becomes a magnitude and an angle in -pi..pi.
						first = Math.hypot(x[0],x[1]);
						second = Math.atan2(x[1],x[0]);
					}
					else
					{
						first = x[0];
						second = x[1];
					}
					
					
					
					output[0][i][j] = (float)(scale*(first-rangeMin)-1);
					output[1][i][j] = (float)(scale*(second-rangeMin)-1);
					// Results are clamped to -100..100, so values far outside the range cannot
					// produce huge coordinates. An infinite value is clamped the same way, but NaN
					// passes through unchanged.
					if (output[0][i][j]>100)
					{
						output[0][i][j] = 100F;
					}
					if (output[0][i][j]<-100)
					{
						output[0][i][j] = -100F;
					}
					if (output[1][i][j]>100)
					{
						output[1][i][j] = 100F;
					}
					if (output[1][i][j]<-100)
					{
						output[1][i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Like TriangleMeshBuilder, but builds two meshes at once from layerGrids[0] and
	 * layerGrids[1]. Here the outer loop is over y and the grids are indexed [x][y]. The two index
	 * forms used below, y*18*gridSize+18*x and 18*(y*gridSize+x), give the same offset.
	 */
	public static class PairedMeshBuilder extends Thread
	{
		boolean stopped = false;
        float[][][] layerGrids;
        int startRow;
        int endRow;
        int gridSize;
        float[][] vertexRows;

        public PairedMeshBuilder(int startRow, int endRow, int gridSize, float[][][] layerGrids, float[][] vertexRows)
        {
            this.layerGrids = layerGrids;
            this.startRow = startRow;
            this.endRow = endRow;
            this.gridSize = gridSize;
            this.vertexRows = vertexRows;
        }

        public void run()
        {
            float trireg = 2F / (float)gridSize;

            for(int y = startRow; y < endRow; y++)
            {
                for(int x = 0; x < gridSize; x++)
                {
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0)] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 1] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 2] = layerGrids[0][x][y];

                    vertexRows[0][18 * (y * gridSize + x) + 3] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][18 * (y * gridSize + x) + 4] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 5] = layerGrids[0][x + 1][y];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 6] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][18 * (y * gridSize + x) + 7] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][18 * (y * gridSize + x) + 8] = layerGrids[0][x][y + 1];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 9] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 10] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 11] = layerGrids[0][x + 1][y];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 12] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 13] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 14] = layerGrids[0][x + 1][y + 1];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 15] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][18 * (y * gridSize + x) + 16] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 17] = layerGrids[0][x][y + 1];

                    vertexRows[1][18 * (y * gridSize + x) + 0] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 1] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 2] = layerGrids[1][x][y];

                    vertexRows[1][18 * (y * gridSize + x) + 3] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 4] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 5] = layerGrids[1][x + 1][y];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 6] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 7] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 8] = layerGrids[1][x][y + 1];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 9] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 10] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 11] = layerGrids[1][x + 1][y];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 12] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 13] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 14] = layerGrids[1][x + 1][y + 1];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 15] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 16] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 17] = layerGrids[1][x][y + 1];
                }
                if(stopped)
                    return;
            }
        }
	}
	/**
	 * Samples a scalar function on a plane with the first argument fixed at 0, scaled to -1..1 and
	 * clamped like ComplexMapSampler. Indices are inclusive, so output needs endIndex+1 by
	 * sampleCount+1 entries.
	 */
	public static class SliceSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double step1;
		int startIndex;
		int endIndex;
		double step2;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][] output;
		public SliceSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.step1 = step1;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.step2 = step2;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			double scale = 2/(rangeMax-rangeMin);
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					output[i][j] = (float)(scale*(
							sampler.root.evaluate(
									0,origin1+(double)(i)*step1,origin2+(double)(j)*step2
									)
							-rangeMin)-1);
					if (output[i][j]>100)
					{
						output[i][j] = 100F;
					}
					if (output[i][j]<-100)
					{
						output[i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same triangle layout as TriangleMeshBuilder, but each vertex is stored as (height, y
	 * coordinate, x coordinate), so the height lies along the first axis.
	 */
	public static class StripMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public StripMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				for (int y = 0;y<this.gridSize;y++)
				{
					this.vertices[x*18*(this.gridSize)+18*y+0] = (float)heightGrid[y][x];
					this.vertices[x*18*(this.gridSize)+18*y+1] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+2] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+4] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+5] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+7] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+8] = -1+trireg*(float)(x+1);
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] =  (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+10] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+11] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = (float)heightGrid[y+1][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+13] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+14] = -1+trireg*(float)(x+1);
					
					this.vertices[x*18*(this.gridSize)+18*y+15] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+16] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+17] = -1+trireg*(float)(x+1);

				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same as SliceSampler, but the second argument is fixed at 0 instead of the first.
	 */
	public static class AxisSliceSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double step1;
		int startIndex;
		int endIndex;
		double step2;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][] output;
		public AxisSliceSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.step1 = step1;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.step2 = step2;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			double scale = 2/(rangeMax-rangeMin);
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					output[i][j] = (float)(scale*(
							sampler.root.evaluate(
									origin1+(double)(i)*step1,0,origin2+(double)(j)*step2
									)
							-rangeMin)-1);
					if (output[i][j]>100)
					{
						output[i][j] = 100F;
					}
					if (output[i][j]<-100)
					{
						output[i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same triangle layout as TriangleMeshBuilder, but each vertex is stored as (y coordinate,
	 * height, x coordinate), so the height lies along the middle axis.
	 */
	public static class FanMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public FanMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				for (int y = 0;y<this.gridSize;y++)
				{
					this.vertices[x*18*(this.gridSize)+18*y+0] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+1] = (float)heightGrid[y][x];
					this.vertices[x*18*(this.gridSize)+18*y+2] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+4] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+5] = -1+trireg*(float)(x);
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+7] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+8] = -1+trireg*(float)(x+1);
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+10] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+11] = -1+trireg*(float)(x);
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+13] = (float)heightGrid[y+1][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+14] = -1+trireg*(float)(x+1);
					
					this.vertices[x*18*(this.gridSize)+18*y+15] =  -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+16] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+17] = -1+trireg*(float)(x+1);
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Computes one flat normal per triangle of nine floats and copies it to all three of its
	 * vertices. startIndex must start a triangle, and endIndex-startIndex should be a multiple of
	 * 9; otherwise the last step reads past the triangle. The normal is not normalised: its length
	 * is twice the triangle's area, so a degenerate triangle gives a zero vector. Its direction
	 * follows the vertex winding.
	 */
	public static class FaceNormalTask implements Runnable
	{
		int startIndex;
        int endIndex;
        float[] vertices;
        float[] normals;

        public FaceNormalTask(int startIndex, int endIndex, float[] vertices, float[] normals)
        {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.vertices = vertices;
            this.normals = normals;
        }

        public void run()
        {
            int x;
            int y1;
            int z1;
            int z2;
            int y2;
            int x2;
            int y3;
            float cx;
            float cy;
            float cz;
            int u;
            x = startIndex;
            while(x < endIndex)
            {
                y1 = x + 3;
                z1 = x + 6;
                y2 = x + 1;
                x2 = x + 4;
                y3 = x + 7;
                z2 = x + 2;
                u = x + 5;
                // cross product of the triangle's two edges, stored for each of its three vertices
                cx = (vertices[x2] - vertices[y2]) * (vertices[x + 8] - vertices[z2]) - (vertices[u] - vertices[z2]) * (vertices[y3] - vertices[y2]);
                cy = (vertices[u] - vertices[z2]) * (vertices[z1] - vertices[x]) - (vertices[x + 8] - vertices[z2]) * (vertices[y1] - vertices[x]);
                cz = (vertices[y1] - vertices[x]) * (vertices[y3] - vertices[y2]) - (vertices[x2] - vertices[y2]) * (vertices[z1] - vertices[x]);
                normals[x] = cx;
                normals[y2] = cy;
                normals[z2] = cz;
                normals[y1] = cx;
                normals[x2] = cy;
                normals[u] = cz;
                normals[z1] = cx;
                normals[y3] = cy;
                normals[x + 8] = cz;
                x += 9;
            }
        }
	}
	/**
	 * Samples a scalar function on a 3D grid without scaling or clamping. i runs through endIndex,
	 * and j and k through sampleCount, so output needs endIndex+1 by sampleCount+1 by
	 * sampleCount+1 entries. The stop flag is checked after each j line.
	 */
	public static class VolumeSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		public VolumeSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						output[i][j][k] = sampler.root.evaluate(
								origin1+(double)(i)*step1,origin2+(double)(j)*step2,origin3+(double)(k)*step3
								);
						
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}
	/**
	 * Converts each Cartesian grid point to (rho, theta, phi) and evaluates the function at those
	 * coordinates. theta is the angle in the x-y plane and phi is the angle from the z axis. Both
	 * angles are converted to the current angle unit.
	 */
	public static class SphericalMapper extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		boolean mirrored;
		public SphericalMapper(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output,boolean mirrored)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
			this.mirrored = mirrored;
		}
		public void run()
		{
			double phi;
			double theta;
			double rho;
			double x;
			double y;
			double z;
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						x = origin1+(double)(i)*step1;
						y = origin2+(double)(j)*step2;
						z = origin3+(double)(k)*step3;
						rho = Math.sqrt(x*x+y*y);
						// At rho 0, x/rho is 0/0 and acos gives NaN. The check below resets it to
						// 0, and adding pi first still leaves NaN, so the reset also covers
						// mirrored mode.
						theta = Math.acos(x/rho);
						if (mirrored)
						{
							theta = theta+Math.PI;
						}
						if (Double.isNaN(theta))
						{
							theta = 0;
						}
						// acos alone gives only 0..pi. Reflecting for negative y gives the full
						// turn, 0..2pi. For example, the point (0,-1) gives 2pi - pi/2 = 3pi/2.
						if (y<0)
						{
							theta = 2*Math.PI-theta;
						}
						// angle unit: 0 = degrees, 2 = gradians, anything else stays in radians
						switch (RealNumber.instanceCount)
						{
						case 0:
							theta = theta*180/Math.PI;
							break;
						case 2:
							theta = theta*200/Math.PI;
							break;
						}
						// From here on, rho is the distance in 3D, not in the x-y plane.
						rho = Math.sqrt(rho*rho+z*z);
						// phi is NaN only at the origin, where 0/0 occurs. It is set to 0 there
						// instead of being converted.
						phi = Math.acos(z/rho);
						if (mirrored)
						{
							phi = Math.PI-phi;
							// In mirrored mode rho becomes negative and phi is reflected about the
							// equator.
							rho = -rho;
						}
						if (!Double.isNaN(phi))
						{
							switch (RealNumber.instanceCount)
							{
							case 0:
								phi = phi*180/Math.PI;
								break;
							case 2:
								phi = phi*200/Math.PI;
								break;
							}
						}
						else
						{
							phi = 0;
						}
						output[i][j][k] = sampler.root.evaluate(
								rho,theta,phi
								);
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}
	/**
	 * Cylindrical version of SphericalMapper: it evaluates the function at (rho, theta, z), where
	 * rho is the distance in the x-y plane. In mirrored mode rho is negated together with the
	 * half-turn added to theta.
	 */
	public static class AltSphericalMapper extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		boolean mirrored;
		public AltSphericalMapper(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output,boolean mirrored)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
			this.mirrored = mirrored;
		}
		public void run()
		{
			double theta;
			double rho;
			double x;
			double y;
			double z;
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						x = origin1+(double)(i)*step1;
						y = origin2+(double)(j)*step2;
						z = origin3+(double)(k)*step3;
						rho = Math.sqrt(x*x+y*y);
						theta = Math.acos(x/rho);
						if (mirrored)
						{
							theta = theta+Math.PI;
							rho = -rho;
						}
						if (Double.isNaN(theta))
						{
							theta = 0;
						}
						if (y<0)
						{
							theta = 2*Math.PI-theta;
						}
						switch (RealNumber.instanceCount)
						{
						case 0:
							theta = theta*180/Math.PI;
							break;
						case 2:
							theta = theta*200/Math.PI;
							break;
						}
						output[i][j][k] = sampler.root.evaluate(
								rho,theta,z
								);
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}

}
