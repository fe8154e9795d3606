#!/usr/bin/env python3
# Builds assets/base.db, the province/city/district table AddressAddActivity reads through
# dao.BaseDbDataBase. One row per district: prov_cn = province, district_cn = city,
# name_cn = district. Run: python3 src/main/base_db.py
import os
import sqlite3

GEO = [
	(110000, "北京市", [("北京市", ["东城区", "西城区", "朝阳区", "海淀区"])]),
	(320000, "江苏省", [
		("南京市", ["玄武区", "秦淮区", "鼓楼区"]),
		("苏州市", ["姑苏区", "吴中区", "相城区"]),
		("无锡市", ["梁溪区", "锡山区", "滨湖区"])]),
	(370000, "山东省", [
		("济南市", ["历下区", "市中区", "槐荫区"]),
		("青岛市", ["市南区", "市北区", "黄岛区"])]),
	(440000, "广东省", [
		("广州市", ["越秀区", "海珠区", "天河区"]),
		("深圳市", ["罗湖区", "福田区", "南山区"])]),
]

path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "assets", "base.db")
if os.path.exists(path):
	os.remove(path)
db = sqlite3.connect(path)
db.execute("create table geo (_id integer primary key, area_id integer, prov_cn text, district_cn text, name_cn text)")
for prov_id, prov, cities in GEO:
	for c, (city, districts) in enumerate(cities):
		for d, district in enumerate(districts):
			db.execute("insert into geo (area_id, prov_cn, district_cn, name_cn) values (?, ?, ?, ?)",
					(prov_id + (c + 1) * 100 + d + 1, prov, city, district))
# version 1, so SQLiteOpenHelper opens the copied file as it is
db.execute("pragma user_version = 1")
db.commit()
db.close()
