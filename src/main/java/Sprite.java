/*
 * Holds one battle character's state (id, positions, target, action, variant, frame, facing) and
 * draws it each frame. setAction decides whether the action can be interrupted, then maps the
 * action through GameEngine.actionTable to an animation variant. draw picks a path by sid: single
 * images for sids 7–13 and 19, one fixed region for sid 18, and otherwise a shadow plus every part
 * listed for the current frame. Screen coordinates come from the engine's screenX/screenY and are
 * offset by the (40, 120) origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色精灵类，负责角色的属性管理及状态设置
public final class Sprite 
{
	private GameEngine engine;
	public int xOffset;				// X坐标偏移
	public byte sid;					// 精灵ID（决定角色类型）
	public int mx;					// X坐标
	public int my;					// 基础Y坐标
	public int mz;					// Z坐标
	public int targetX;				// 目标X坐标
	public int td;					// 移动状态计时器
	public int targetY;				// 目标Y坐标
	private int drawX;				// 渲染后的X坐标
	private int drawY;				// 渲染后的Y坐标
	private int shadowX;			// 阴影X坐标
	private int shadowY;			// 阴影Y坐标

	public boolean interruptible = true;		// 是否可被中断
	public Image[] images;			// 精灵图片集合
	private Image shadow;			// 阴影图片
	public int facingFlags;			// 朝向标志位（0x40 / 0x20）
	public int facing;			        // 朝向（64 或 32）
	public int targetCD;			       // 目标状态冷却时间
	public int auxValue;
	public byte variant;				   // 当前状态变种（如移动/攻击）
	public byte dir;	                 // 移动方向	
	public byte frame;	             // 当前帧索引
	public byte ms;	             // 当前动作状态ID
	public byte action;		         // 当前动作ID
	public int ac1 = -1;					// 上一动作ID
	public boolean mo;                    // 移动状态标记
	public byte cp;         // 移动速度
	public byte cd;         // 攻击冷却时间
	public byte[] ss;		//动作表引用
	public byte[] ssz;
	public int[][] bu;
	public byte sc;		//当前动作精灵 所占内存容量
	public byte ew;		// 敌方生命值
	public byte pw;         // 技能充能进度值	
	public boolean cx;
	/**
	 * The engine is kept for screenX and frameCounter in draw.
	 */
	Sprite(GameEngine engine) 
	{
		this.engine = engine;
	}
	
	public final void setAppearance(byte spriteId, Image[] images, Image shadow) 
	{
		this.sid = spriteId;
		this.images = images;
		this.shadow = shadow;
	}

	public final void setAction(byte action, byte frame) 
	{
		// Actions 7, 5, 9, 2 and 15 are uninterruptible for every sid, sids 5/6 are
		// uninterruptible whenever cx is set, and sid 4 is uninterruptible for actions 13 and 1.
		if(action == 7 || action == 5 || action == 9 || action == 2 || action == 15)
		    this.interruptible = false;
		else if((this.sid == 6 || this.sid == 5) && this.cx)
		    this.interruptible = false;
		else if(this.sid == 4 && (action == 13 || action == 1))
		    this.interruptible = false;
		else
		    this.interruptible = true;
		// Applied after the chain, so action 11 on sid 5 or 6 is uninterruptible even when the
		// chain chose true.
		if((this.sid == 6 || this.sid == 5) && action == 11)
		    this.interruptible = false;
		
		// Setting the same action again keeps the variant and frame, so a running animation is not
		// restarted; interruptible is still recomputed.
		if (action != this.action) 
		{
			// Action 20 is only recorded; draw skips such sprites entirely.
			if (action != 20) 
				this.setVariant(GameEngine.actionTable[this.sid < 5? 0 : this.sid - 4][action], frame);
		    // actionTable row 0 serves sids 0–4 and row sid−4 serves higher sids, so sid 6 reads
		    // row 2.
		    this.action = action;
		}
	}

	public final void setBasePosition(int x, int y, int z) 
	{
		this.mx = x;
		this.my = y;
		this.mz = z;
	}

	/**
	 * The middle argument is discarded, and td restarts at 0 for each new target.
	 */
	public final void setTarget(int targetX, int unused, int targetY) 
	{
		this.targetX = targetX;
		this.td = 0;
		this.targetY = targetY;
	}

	public final void setVariant(byte variant, byte frame) 
	{
		this.variant = variant;
		this.frame = frame;
	}

	// 根据标志位更新朝向
	public final void updateFacing()
	{
		// Bit 0x40 wins over 0x20; with neither bit set, facing keeps its previous value.
		if ((this.facingFlags & 0x40) != 0)
		{
			this.facing = 64;
			return;
		}
		if ((this.facingFlags & 0x20) != 0)
			this.facing = 32;
	}

	// 40、120 为绘制原点偏移
	public final void draw(Graphics g2d, int offsetX, int offsetY) 
	{
		if (this.action == 20) return;
		int px = engine.screenX(this);
		int py = GameEngine.screenY(this);
		shadowY = this.mz;
		
		if(sid == 8 || sid == 9 || sid == 19)
		{
			// Sids 8, 9 and 19 use images 0, 1 and 11; sid 19, and variant 0 of the others, blink
			// by skipping even frameCounter values.
			if((variant == 0 || sid == 19) && engine.frameCounter % 2 == 0)
				return ;
			this.drawX = px;
		    	this.drawY = py;
			g2d.drawImage(GameEngine.spriteImages[sid == 8? 0 : (sid == 9? 1 : 11)], 40 + this.drawX - 8, 120 + this.drawY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		else if(sid >= 10 && sid<= 13)
		{
			this.drawX = px;
		    	this.drawY = py;
		    	// Hidden on even frames only while targetCD ≤ 0 and action is −1; sid 12 draws
		    	// image 7+(12−10)=9.
		    	if(targetCD <= 0 && action == -1 && engine.frameCounter % 2 == 0)
			            return;
			g2d.drawImage(GameEngine.spriteImages[7 + (sid - 10)], 40 + this.drawX - GameEngine.anchorTable[sid][0][0], 120 + this.drawY - GameEngine.anchorTable[sid][0][1], Graphics.TOP | Graphics.LEFT);
			return;
		}
		else if(sid == 7)
		{					
			this.drawX = px;
		    	this.drawY = py;
			// The image index is recomputed from nextRandom(2)+5 on every call.
			int i = GameEngine.nextRandom(2)+5;
		        // The frame counts down and the sprite is drawn only on odd or non-positive values.
		        // Starting at frame=4 it is hidden, shown at 3, hidden at 2, then shown at 1 and 0,
		        // and stays at 0.
		        if (frame <= 0 || frame % 2 != 0)
		            g2d.drawImage(GameEngine.spriteImages[i], 40 + this.drawX + GameEngine.anchorTable[sid][0][0], 120 + this.drawY, Graphics.TOP | Graphics.LEFT);
		        // Drawing itself advances this countdown, so the blink depends on how often draw
		        // runs.
		        if(frame>0)
		            frame--;
			return;
		}
		else if(sid == 18)
		{
			this.drawX = px;
		    	this.drawY = py;
			// Transform 2 mirrors the region when facing is not 64.
			g2d.drawRegion(images[GameEngine.regionTable[0][112][0]], GameEngine.regionTable[0][112][5], GameEngine.regionTable[0][112][6], GameEngine.regionTable[0][112][3], GameEngine.regionTable[0][112][4], (facing == 64?0:2), 40 + this.drawX - GameEngine.anchorTable[sid][0][0], 120 + this.drawY - GameEngine.anchorTable[sid][0][1], Graphics.TOP | Graphics.LEFT);
			return;
		}
		

		this.drawX = px;
		// The body is lifted by the anchor Y of row 0 when facing is 64, otherwise row 1.
		this.drawY = - GameEngine.anchorTable[sid][(facing == 64? 0 : 1)][1] + py;
		// The shadow is skipped in battleWay 6, and for sid 0 in battleWay 4 or 5.
		if((engine.battleWay != 4 && engine.battleWay != 5 || sid != 0) && engine.battleWay != 6)
		{
			// shadowY starts from mz, not my, so the shadow follows Z; sid 3 uses anchor row 15, others
			// row 14.
			shadowY -= GameEngine.anchorTable[sid == 3? 15 : 14][0][1];
		        shadowX = px - GameEngine.anchorTable[sid == 3? 15 : 14][0][0];
			g2d.drawImage(this.shadow, 40 + this.shadowX, 120 + this.shadowY, Graphics.TOP | Graphics.LEFT);
		}
		// Sid 6 draws no body parts in battleWay 4; its shadow is handled above.
		if (sid != 6 || engine.battleWay != 4)
		{
			int j;
			// Each entry is a regionTable index whose columns give image [0], x/y offset [1]/[2],
			// width/height [3]/[4] and source x/y [5]/[6], matching drawRegion's arguments.
			for (int i = 0; i < GameEngine.frameIndexTable[sid][variant][frame].length; i++) 
			{
				if(facing == 64)
					j = GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][1] - GameEngine.anchorTable[sid][0][0];
				else
				{
					// The offset is mirrored around the anchor: with anchor X 20, offset 5 and
					// width 10, the part spans −15..−5 when facing 64 and 5..15 otherwise.
					j = GameEngine.anchorTable[sid][0][0] - GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][1] - GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][3];				
				}
				g2d.drawRegion(this.images[GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][0]], GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][5], GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][6], GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][3], GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][4], (facing == 64?0:2), 40 + this.drawX + j, 120 + this.drawY + GameEngine.regionTable[sid][GameEngine.frameIndexTable[sid][variant][frame][i]][2], Graphics.TOP | Graphics.LEFT);
			}
		}
		if(sid == 3 && action == 13)
		{
			g2d.setColor(0xff,0xff,0xff);
			g2d.fillRect(40 + px - GameEngine.anchorTable[17][facing == 64?1:0][0], 120 + py - 160 - GameEngine.anchorTable[17][0][1], 1,160);
		}
	}
}
