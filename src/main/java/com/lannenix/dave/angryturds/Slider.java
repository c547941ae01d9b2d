package com.lannenix.dave.angryturds;

/**
 * Horizontal slider whose knob sits at fraction mPosition, 0 to 1, across the bar. Every type
 * edits mGlobal.mDaveLevels[1].
 */
public class Slider
{
  Global mGlobal;
  int mType;
  float[] mBarCoords;          //world coords of slider
  float[] mKnobCoords;         //world coords of slider knob
  float mWidth;
  float mHeight;
  float mMinimum;
  float mMaximum;
  float mPosition;
  boolean mBarScreenDefined;

  int mBarScreenLX, mBarScreenLY, mBarScreenHX, mBarScreenHY;           //screen coordinates for bar
  int mKnobScreenLX, mKnobScreenLY, mKnobScreenHX, mKnobScreenHY;       //screen coordinates for knob

  //types
  static public final int SLD_TIME = 0;
  static public final int SLD_RINGS = 1;
  static public final int SLD_WATER = 2;
  static public final int SLD_WAVE = 3;
  static public final int SLD_SOLID = 4;
  static public final int SLD_LIQUID = 5;
  static public final int SLD_GAS = 6;
  static public final int SLD_POOLASMA = 7;

  public Slider(Global globals, int type, float[] coords, float width, float height, float minimum, float maximum, float position)
  {
    mGlobal = null;
    mBarCoords = new float[3];
    mKnobCoords = new float[3];
    mBarScreenDefined = false;

    //save details
    mGlobal = globals;

    mType = type;

    mBarCoords[0] = coords[0];
    mBarCoords[1] = coords[1];
    mBarCoords[2] = coords[2];

    mWidth = width;
    mHeight = height;
    mMinimum = minimum;
    mMaximum = maximum;
    mPosition = position;

    // Knob x is the bar's left end plus a fraction of its width. With centre 0, width 10 and
    // position 0.3, that gives -5 + 3 = -2.
    mKnobCoords[0] = mBarCoords[0] - (mWidth / 2.0f) + (mWidth * mPosition);
    mKnobCoords[1] = mBarCoords[1];
    mKnobCoords[2] = mBarCoords[2];

  }

  //draw slider bar and knob and icon
  public void Draw(MyRenderer mr)
  {
    //get slider bar and knob
    MyMeshQuad bar0 = mGlobal.mSlider0Mesh;
    MyMeshQuad bar1 = mGlobal.mSlider1Mesh;
    MyMeshQuad knob = mGlobal.mSliderKnobMesh;
    MyMeshQuad icon = mGlobal.mSliderIconMesh;

    //set left bar part to knob
    float hx, mx, x0, dx;

    // The bar is drawn as two quads split at the knob. With x0 -5, width 10 and position 0.3, the
    // left part is 3 wide centred at -3.5, and the right part is 7 wide centred at 1.5.
    x0 = mBarCoords[0] - mWidth / 2;
    hx = x0 + mWidth * mPosition;
    mx = hx - x0;
    dx = x0 + mx / 2;
    bar1.SetWorldCoords(dx, mBarCoords[1], mBarCoords[2]);
    bar1.SetSizes(mx, mHeight);
    bar1.mNextVertex = 0;
    bar1.CreateVertices();
    bar1.LoadVertices();

    //texture sample remaining part of bar
    bar1.mTCoords[2] = mPosition;
    bar1.mTCoords[6] = mPosition;
    bar1.LoadTCoords();

    mr.DrawMesh(bar1);

    //set right bar part off of knob
    mx = (mBarCoords[0] + mWidth / 2) - hx;
    dx = hx + mx / 2;
    bar0.SetWorldCoords(dx, mBarCoords[1], mBarCoords[2]);
    bar0.SetSizes(mx, mHeight);
    bar0.mNextVertex = 0;
    bar0.CreateVertices();
    bar0.LoadVertices();

    //texture sample remaining part of bar
    bar0.mTCoords[0] = mPosition;
    bar0.mTCoords[4] = mPosition;
    bar0.LoadTCoords();

    mr.DrawMesh(bar0);

    //draw knob
    dx = mBarCoords[0] - mWidth / 2 + mWidth * mPosition;

    knob.SetWorldCoords(dx, mBarCoords[1], mBarCoords[2]);

    mr.DrawMesh(knob);

    //get screen coords of knob
    GetKnobScreenCoords(knob);

    //draw left/right icon represent game type e.g. timer, rings, water level, wave height
    float idx;
    float size = 3.0f;

    if (mGlobal.IsTablet())
    {
      idx = 0.625f;
    }
    else
    {
      idx = 0.65f;
    }

    //switch scale for dx
    switch (mType)
    {
      case SLD_TIME:
      case SLD_RINGS:
      case SLD_WATER:
      case SLD_WAVE:
        // The icon sits a fraction of the bar width from its centre; with width 10 on a phone that
        // is 6.5 units. The first four types put it on the left.
        idx = -idx;       //icons on left side
        size = 4.0f;
        break;
      case SLD_SOLID:
      case SLD_LIQUID:
      case SLD_GAS:
      case SLD_POOLASMA:
        break;      //icons on right side
    }

    //reset icon as changes
    idx = mBarCoords[0] + mWidth * idx;
    icon.SetWorldCoords(idx, mBarCoords[1], mBarCoords[2]);
    icon.SetSizes(size, size);
    icon.mNextVertex = 0;
    icon.CreateVertices();
    icon.LoadVertices();

    //get slider icon texture id
    icon.mTexId = mr.mSliderTextures[mType];

    mr.DrawMesh(icon);
    // The icon mesh is shared, so its texture id is reset after drawing.
    icon.mTexId = -1;
  }

  //called when setting up game views
  public void GetBarScreenCoords(MyRenderer mr)
  {
    MyMeshQuad bar = mGlobal.mSlider0Mesh;
    MyMeshQuad knob = mGlobal.mSliderKnobMesh;

    //update mRenderer ScreenCoords
    float saveZ = bar.mZ;
    bar.mRenderer = mr;
    knob.mRenderer = mr;

    mBarScreenDefined = true;

    //world
    bar.SetWorldCoords(mBarCoords);
    bar.mZ = mBarCoords[2];

    //get screen bounds of bar
    bar.GetScreenCoords();

    //reset
    bar.mZ = saveZ;

    mBarScreenLX = bar.mScreenCoords[0];
    mBarScreenLY = bar.mScreenCoords[1];
    mBarScreenHX = bar.mScreenCoords[2];
    mBarScreenHY = bar.mScreenCoords[3];
  }

  //get mScreenCoords for knob when drawing slider
  public void GetKnobScreenCoords(MyMeshQuad knob)
  {
    //set mZ to bar Z
    float saveZ = knob.mZ;

    //get knob Z at bar Z
    knob.mZ = mBarCoords[2];
    knob.GetScreenCoords();

    knob.mZ = saveZ;

    //add padding for knob selection on non-tablets
    if (mGlobal.IsTablet())
    {
      mKnobScreenLX = knob.mScreenCoords[0];
      mKnobScreenLY = knob.mScreenCoords[1];
      mKnobScreenHX = knob.mScreenCoords[2];
      mKnobScreenHY = knob.mScreenCoords[3];
    }
    else
    {
      int lx = knob.mScreenCoords[0];
      int ly = knob.mScreenCoords[1];
      int hx = knob.mScreenCoords[2];
      int hy = knob.mScreenCoords[3];

      // On phones the hit box is doubled about the knob centre, so x 100 to 120 becomes 90 to 130.
      int sx = hx - lx;
      int sy = hy - ly;
      int cx = lx + sx / 2;
      int cy = ly + sy / 2;

      mKnobScreenLX = cx - sx;
      mKnobScreenLY = cy - sy;

      mKnobScreenHX = cx + sx;
      mKnobScreenHY = cy + sy;
    }
  }

  //given x/y position see if mouse/touch on slider knob
  public int CheckKnobCoords(int x, int y)
  {
    // Only x is tested. Returns -1 left of the knob, 1 right of it, 0 on it.
    if (x < mKnobScreenLX)
    {
      return -1;
    }
    else if (x > mKnobScreenHX)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

  //decrease slider
  public void Decrease()
  {
    float steps = 1.0f / 100.0f;
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    //decrease value
    switch (mType)
    {
      case SLD_TIME:
        //reduce 5 seconds - reduces sliding around
        dlev.mTimeSecs = (dlev.mTimeSecs / 5) * 5 - 5;

        //invalid?
        if (dlev.mTimeSecs < 0)
        {
          dlev.mTimeSecs = 55;
          dlev.mTimeMins--;

          //no time below zero
          if (dlev.mTimeMins < 0)
          {
            dlev.mTimeMins = 0;
            dlev.mTimeSecs = 0;
          }
        }
        break;
      case SLD_RINGS:
      case SLD_WATER:
      case SLD_WAVE:
      case SLD_SOLID:
      case SLD_LIQUID:
      case SLD_GAS:
      case SLD_POOLASMA:
        SetPosition(mPosition - steps);
        break;
    }
  }

  //increase slider
  public void Increase()
  {
    float steps = 1.0f / 100.0f;
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    //increase value
    switch (mType)
    {
      case SLD_TIME:
        //increase 5 seconds - reduces sliding around
        dlev.mTimeSecs = (dlev.mTimeSecs / 5) * 5 + 5;

        if (dlev.mTimeSecs > 55)
        {
          dlev.mTimeSecs = 0;
          dlev.mTimeMins++;

          if (dlev.mTimeMins > Global.DLEV_MAXTIME)
          {
            dlev.mTimeMins = Global.DLEV_MAXTIME;
          }
        }
        break;
      case SLD_RINGS:
      case SLD_WATER:
      case SLD_WAVE:
      case SLD_SOLID:
      case SLD_LIQUID:
      case SLD_GAS:
      case SLD_POOLASMA:
        SetPosition(mPosition + steps);
        break;
    }
  }

  //update slider position based on screen x - for dragging slider
  public void Update(float x)
  {
    // Relies on the bar bounds from GetBarScreenCoords; SetPosition clamps the fraction.
    float d = (x - mBarScreenLX) / (mBarScreenHX - mBarScreenLX);

    SetPosition(d);
  }

  //update slider position based on specific %age
  public void SetPosition(float posn)
  {
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    mPosition = posn;
    if (mPosition < 0.0f)
    {
      mPosition = 0.0f;
    }
    if (mPosition > 1.0f)
    {
      mPosition = 1.0f;
    }

    //reset slider range
    switch (mType)
    {
      case SLD_RINGS:
        SetRingsRange();
        break;
      case SLD_WATER:
        SetWaterRange();
        break;
      case SLD_WAVE:
        SetWaveRange();
        break;
    }

    //set length for type
    float d = mMinimum + (mMaximum - mMinimum) * mPosition;
    switch (mType)
    {
      case SLD_TIME:
        dlev.mTimeMins = (int) (d / 60.0f);
        dlev.mTimeSecs = (int) (d % 60.0f);

        //fix to nearest 5 seconds - less silliness
        if (dlev.mTimeSecs > 30)
        {
          dlev.mTimeSecs = dlev.mTimeSecs + 5;
        }

        //clamp
        dlev.mTimeSecs = (dlev.mTimeSecs / 5) * 5;
        if (dlev.mTimeMins > Global.DLEV_MAXTIME)
        {
          dlev.mTimeMins = Global.DLEV_MAXTIME;
          dlev.mTimeSecs = 0;
        }
        else if (dlev.mTimeSecs > 59)
        {
          //rounded up to the next minute
          dlev.mTimeSecs = 0;
          dlev.mTimeMins++;
        }
        break;

      case SLD_RINGS:
        dlev.mRingsRequired = (int) d;

        //clamp to collectable rings
        if (dlev.mRingsRequired < 1)
        {
          dlev.mRingsRequired = 1;
        }
        if (dlev.mRingsRequired > dlev.mRingsCount)
        {
          dlev.mRingsRequired = dlev.mRingsCount;
        }
        break;

      case SLD_WATER:
        dlev.mWaterWorldY = d;
        break;
      case SLD_WAVE:
        dlev.mWaterWaveY = d;
        break;
      case SLD_SOLID:
        dlev.mStartSolid = (int) d;
        break;
      case SLD_LIQUID:
        dlev.mStartLiquid = (int) d;
        break;
      case SLD_GAS:
        dlev.mStartGas = (int) d;
        break;
      case SLD_POOLASMA:
        dlev.mStartPoolasma = (int) d;
        break;
    }
  }

  //set slider position based on level settings
  public void SetPosition()
  {
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    float d = 0;

    switch (mType)
    {
      case SLD_TIME:
        d = dlev.mTimeMins * 60 + dlev.mTimeSecs;
        break;

      case SLD_RINGS:
        SetRingsRange();
        d = dlev.mRingsRequired;
        break;

      case SLD_WATER:
        SetWaterRange();
        d = dlev.mWaterWorldY;
        break;
      case SLD_WAVE:
        SetWaveRange();
        d = dlev.mWaterWaveY;
        break;
      case SLD_SOLID:
        d = dlev.mStartSolid;
        break;
      case SLD_LIQUID:
        d = dlev.mStartLiquid;
        break;
      case SLD_GAS:
        d = dlev.mStartGas;
        break;
      case SLD_POOLASMA:
        d = dlev.mStartPoolasma;
        break;
    }

    //clamp
    if (d < mMinimum)
    {
      d = mMinimum;
    }
    if (d > mMaximum)
    {
      d = mMaximum;
    }

    // The span has a floor of 1, so a 1..1 rings range gives position 0 rather than dividing by
    // zero.
    float dd = mMaximum - mMinimum;
    if (dd < 1.0f)
    {
      dd = 1.0f;
    }
    mPosition = (d - mMinimum) / dd;

    //clamp
    if (mPosition < 0.0f)
    {
      mPosition = 0.0f;
    }
    if (mPosition > 1.0f)
    {
      mPosition = 1.0f;
    }
  }

  //set rings range on slider
  public void SetRingsRange()
  {
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    //set range 1 to collectables count
    mMinimum = 1.0f;
    mMaximum = (float) dlev.mRingsCount;

    //no rings then min 1
    if (mMaximum < 1.0f)
    {
      mMaximum = 1.0f;
    }

    if (mMinimum > mMaximum)
    {
      mMinimum = mMaximum;
    }
  }

  public void SetWaterRange()
  {
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    //set range of water world Y based on map height
    float dy = (dlev.mHeight * dlev.mXYSize) / 2.0f;
    mMaximum = dy - dlev.mXYSize * 4.0f;
    mMinimum = -mMaximum;
  }

  public void SetWaveRange()
  {
    DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

    //set range of water wave Y based on tile size
    mMinimum = dlev.mXYSize * Global.DLEV_MINWAVE;
    mMaximum = dlev.mXYSize * Global.DLEV_MAXWAVE;
  }
}
